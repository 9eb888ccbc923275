package PelviTix;

/** One byte value with the offset and size of the field it stands for. */
class ByteValue {
    int offset;
    int size;
    byte value;

    void setOffset(int offset) {
        this.offset = offset;
    }

    void setSize(int size) {
        this.size = size;
    }

    void setByte(byte value) {
        this.value = value;
    }
}
