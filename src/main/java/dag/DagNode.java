package dag;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.MutableList;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.ProtoList;

/**
 * The dag-pb PBNode: repeated PBLink Links = 2, bytes Data = 1 (a null data is not set). As
 * dag-pb requires, the links are written before the data.
 */
public final class DagNode extends GeneratedMessage {
    public static final DagNode defaultInstance = registerDefaultInstance(DagNode.class, new DagNode());

    public ProtoList<DagLink> links = MutableList.empty();
    public ByteString data;

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new DagNode();
            case NEW_BUILDER -> new DagNodeBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        for (DagLink link : links) {
            out.writeMessage(2, link);
        }
        if (data != null) {
            out.writeBytes(1, data);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            case 10 -> data = in.readByteString();
            case 18 -> links = append(links, (DagLink) in.readMessage(DagLink.defaultInstance));
            default -> {
                return false;
            }
        }
        return true;
    }
}
