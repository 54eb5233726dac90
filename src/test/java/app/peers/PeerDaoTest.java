package app.peers;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.peer.Credentials;
import codec.AddressCodec;
import database.DatabaseSession;
import database.EntityInsertionAdapter;
import h1.i_2;
import libp2p.Connection;
import sql.StatementPool;
import threads.odin.data.peers.Peers;

@RunWith(RobolectricTestRunner.class)
public class PeerDaoTest {

    @Test
    public void storesAddressesReturnsThemAtRandomAndDeletesOne() throws Exception {
        Peers peers = DatabaseSession.build(RuntimeEnvironment.getApplication(), Peers.class, "peers");
        OperationHolder dao = peers.peerDao();
        Connection ip4 = new Connection(Credentials.create(Credentials.generateKeyPair()).peerId(), new byte[]{127, 0, 0, 1}, 4001);
        Connection ip6 = new Connection(Credentials.create(Credentials.generateKeyPair()).peerId(), new byte[16], 65535);
        for (Connection address : List.of(ip4, ip6, ip4)) {
            ((EntityInsertionAdapter) dao.secondary).insert(new ValueHolder(address));
        }
        PeerAddressRepository repository = new PeerAddressRepository(peers);
        assertEquals(Set.of(ip4, ip6), new HashSet<>(repository.getRandomAddresses()));
        assertEquals(2, repository.getRandomAddresses().size());

        StatementPool delete = (StatementPool) dao.tertiary;
        i_2 statement = delete.c();
        statement.r(1, AddressCodec.encode(ip4));
        peers.c();
        try {
            statement.o();
            peers.p();
        } finally {
            peers.l();
            delete.q(statement);
        }
        assertEquals(List.of(ip6), repository.getRandomAddresses());
        peers.close();
    }
}
