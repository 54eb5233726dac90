package dag;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MessageBuilder;

public final class DagNodeBuilder extends MessageBuilder<DagNode> {
    public DagNodeBuilder() {
        super(DagNode.defaultInstance);
    }

    public void addLink(DagLink link) {
        copyOnWrite();
        DagNode node = (DagNode) instance;
        node.links = GeneratedMessage.append(node.links, link);
    }

    public void setData(ByteString data) {
        copyOnWrite();
        ((DagNode) instance).data = data;
    }
}
