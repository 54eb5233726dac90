package dag;

import protobuf.ByteString;
import protobuf.MessageBuilder;

public final class DagLinkBuilder extends MessageBuilder<DagLink> {
    public DagLinkBuilder() {
        super(DagLink.defaultInstance);
    }

    public void setHash(ByteString hash) {
        copyOnWrite();
        ((DagLink) instance).hash = hash;
    }

    public void setName(String name) {
        copyOnWrite();
        ((DagLink) instance).name = name;
    }

    public void setSize(long size) {
        copyOnWrite();
        ((DagLink) instance).size = size;
    }
}
