/*
 * Builds FileData messages; each setter calls copyOnWrite before writing one field of the
 * builder's instance.
 */
package filedata;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MessageBuilder;

public final class FileDataBuilder extends MessageBuilder<FileData> {
    public FileDataBuilder() {
        super(FileData.defaultInstance);
    }

    /**
     * Stores the enum's number, not the enum itself.
     */
    public void setType(DataType type) {
        copyOnWrite();
        ((FileData) instance).type = type.number;
    }

    public void setName(String name) {
        copyOnWrite();
        ((FileData) instance).name = name;
    }

    public void setData(ByteString data) {
        copyOnWrite();
        ((FileData) instance).data = data;
    }

    public void setFilesize(long filesize) {
        copyOnWrite();
        ((FileData) instance).filesize = filesize;
    }

    public void addBlockSize(long size) {
        copyOnWrite();
        FileData data = (FileData) instance;
        // Stores the list that append returns, since the field must point at what append gives
        // back.
        data.blocksizes = GeneratedMessage.append(data.blocksizes, size);
    }
}
