/*
 * Abstract database session whose implementations must supply a RelayDao.
 */
package threads.odin.data.relays;

import database.DatabaseSession;

import relaydao.RelayDao;

public abstract class Relays extends DatabaseSession {
    public abstract RelayDao relayDao();
}
