/*
 * A fixed-capacity byte buffer that appends raw bytes or serialized DataPackage values and tracks
 * how many leading bytes are used; a push that would not fit is refused whole, leaving the buffer
 * unchanged. PackageBufferList chains PackageListBuffer nodes, which are buffers with a next link,
 * and appends to the tail node, starting a new node whenever the bytes of one push do not fit, so
 * a single push never straddles two nodes. Lists can be merged by copying bytes or by takeOver,
 * which relinks nodes without copying.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;

public class PackageBuffer
{
    public static final int BUFFER_DEFAULT_LENGTH = 1000;

    /**
     * Count of leading bytes of mBuffer in use; getBufLen, length and toString all report only
     * these.
     */
    protected int mBufLen = 0;
    /**
     * Capacity is fixed at construction; the array is public and handed out whole by getBuffer, so
     * callers must read only the first mBufLen bytes.
     */
    public final byte[] mBuffer;

    public PackageBuffer()
    {
        this(BUFFER_DEFAULT_LENGTH);
    }

    public PackageBuffer(int maxLen)
    {
        mBuffer = new byte[maxLen];
    }

    public PackageBuffer(byte[] src)
    {
        this(src, src != null ? src.length : 0);
    }

    /**
     * Capacity is BUFFER_DEFAULT_LENGTH or len, whichever is larger, and len is then clamped to
     * src.length. E.g. a 10-byte src with len 20 gives capacity 1000 holding 10 used bytes, while
     * a null src or len <= 0 leaves the buffer empty.
     */
    public PackageBuffer(byte[] src, int len)
    {
        this(len > BUFFER_DEFAULT_LENGTH ? len : BUFFER_DEFAULT_LENGTH);

        if (src == null || len <= 0)
        {
            return;
        }

        if (len > src.length)
        {
            len = src.length;
        }

        DzArrays.copyTo(mBuffer, 0, src, 0, len);
        mBufLen = len;
    }

    public byte[] getBuffer()
    {
        return mBuffer;
    }

    public int getBufLen()
    {
        return mBufLen;
    }

    /**
     * offset is the count of leading bytes of data to append, clamped to 0..data.length: with
     * 5-byte data, 8 becomes 5 and -3 becomes 0, which appends nothing yet returns true. With
     * capacity 1000 and 998 used, a 3-byte push returns false and copies nothing.
     */
    public boolean push(byte data[], int offset)
    {
        if (data == null)
        {
            return false;
        }

        offset = Math.min(data.length, offset);
        if (offset < 0)
        {
            offset = 0;
        }

        // 已经无法再添加更多数据
        if (mBufLen + offset > mBuffer.length)
        {
            return false;
        }

        // 通过数据
        DzArrays.copyTo(mBuffer, mBufLen, data, 0, offset);

        mBufLen += offset;

        return true;
    }

    public boolean push(byte data[])
    {
        return data != null && push(data, data.length);
    }

    public boolean push(DataPackage d)
    {
        if (d == null)
        {
            return false;
        }

        // The space check and the length advance use getPackageLen while the copied bytes come
        // from toBytes, so the two are taken to agree in length.
        int packageLen = d.getPackageLen();

        // 已经无法再添加更多数据
        if (mBufLen + packageLen > mBuffer.length)
        {
            return false;
        }

        DzArrays.copyTo(mBuffer, mBufLen, d.toBytes());

        mBufLen += packageLen;

        return true;
    }

    public boolean push(byte masterType)
    {
        return push(new DataPackage(masterType));
    }

    public boolean push(byte masterType, byte[] slaveData)
    {
        return push(new DataPackage(masterType, slaveData));
    }

    public boolean push(byte masterType, byte[] slaveData, int length)
    {
        return push(new DataPackage(masterType, slaveData, 0, length));
    }

    public boolean push(byte masterType, byte[] slaveData, int slaveOffset, int slaveLength)
    {
        return push(new DataPackage(masterType, slaveData, slaveOffset, slaveLength));
    }

    public boolean push(byte masterType, byte slaveDataUint8)
    {
        return push(new DataPackage(masterType, slaveDataUint8));
    }

    public boolean push(byte masterType, byte masterDataUint8, byte slaveDataUint8)
    {
        return push(new DataPackage(masterType, masterDataUint8, slaveDataUint8));
    }

    public boolean push(byte masterType, short slaveDataUint16)
    {
        return push(new DataPackage(masterType, slaveDataUint16));
    }

    public boolean push(byte masterType, short slaveDataUint16, boolean isQmcBigEnd)
    {
        return push(new DataPackage(masterType, slaveDataUint16, isQmcBigEnd));
    }

    public boolean push(byte masterType, int slaveDataUint32)
    {
        return push(new DataPackage(masterType, slaveDataUint32));
    }

    /**
     * Same as push(masterType, ebv, true).
     */
    public boolean pushEBV(byte masterType, short ebv)
    {
        return push(new DataPackage(masterType, ebv, true));
    }

    public int length()
    {
        return mBufLen;
    }

    /**
     * Capacity minus used bytes; PackageBufferList compares it with the size of the next push to
     * decide whether to start a new node.
     */
    public int freeSpace()
    {
        return mBuffer.length - mBufLen;
    }

    @Override
    public String toString()
    {
        // Hex dump of the used bytes only, not the whole capacity.
        return DzArrays.toString(mBuffer, 0, mBufLen, DzArrays.HexSeperator.WithOx);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static class PackageBufferList {

        /**
         * First node, or null when the list has not been pushed to, or was cleared or taken over.
         */
        protected PackageListBuffer mHead;

        /**
         * Last node; every push writes here, and it is null exactly when mHead is.
         */
        protected PackageListBuffer mTail;

        ////////////////////////////////////////////////////////////////////////////////

        public PackageListBuffer head() {
            return mHead;
        }

        public PackageListBuffer tail() {
            return mTail;
        }

        public int packageCount() {
            // Counts nodes, not packages, since one node can hold many pushes.
            int result = 0;
            for (PackageListBuffer begin = head(); begin != null; begin = begin.next()) {
                result += 1;
            }
            return result;
        }

        public int totalLength() {
            int result = 0;
            for (PackageListBuffer begin = head(); begin != null; begin = begin.next()) {
                result += begin.length();
            }
            return result;
        }

        ////////////////////////////////////////////////////////////////////////////////

        public boolean isEmpty() {
            // Judges emptiness by the head node alone.
            return mHead == null || mHead.mBufLen <= 0;
        }

        public void clear() {
            mTail = mHead = null;
        }

        public boolean push(byte[] b1, byte[] b2, byte[] b3) {
            // The three pieces are sized together so they land back to back in one node: with 100
            // bytes free in the tail and pieces of 60, 30 and 20, the 110 total starts a fresh
            // node of capacity 1000. Null pieces count as zero and are skipped.
            final int length = (b1 != null ? b1.length : 0)
                    + (b2 != null ? b2.length : 0)
                    + (b3 != null ? b3.length : 0);
            if (mTail == null || length > mTail.freeSpace()) {
                // Node capacity is the larger of length and BUFFER_DEFAULT_LENGTH, so an oversized
                // push still gets a node big enough for it.
                PackageListBuffer node = new PackageListBuffer(null, length);
                if (mTail == null) {
                    mTail = node;
                    mHead = mTail;
                }
                else {
                    mTail.mNext = node;
                    mTail = node;
                }
            }
            if (b1 != null && !mTail.push(b1)) {
                return false;
            }
            if (b2 != null && !mTail.push(b2)) {
                return false;
            }
            if (b3 != null && !mTail.push(b3)) {
                return false;
            }
            return true;
        }

        public boolean push(byte[] data, int offset) {
            if (data == null || data.length <= 0) {
                return false;
            }
            // offset is a byte count as in PackageBuffer.push; clamping it first makes the space
            // check match what the tail node will copy.
            offset = Math.min(data.length, offset);
            if (mTail == null || offset > mTail.freeSpace()) {
                PackageListBuffer node = new PackageListBuffer(null, offset);
                if (mTail == null) {
                    mTail = node;
                    mHead = mTail;
                }
                else {
                    mTail.mNext = node;
                    mTail = node;
                }
            }
            return mTail.push(data, offset);
        }

        public boolean push(byte data[])
        {
            return data != null && push(data, data.length);
        }

        public boolean push(DataPackage d)
        {
            if (d == null)
            {
                return false;
            }
            // Uses the serialized bytes, so the node space check works from the array's actual
            // length.
            byte[] data = d.toBytes();
            return push(data, data.length);
        }

        public boolean push(byte masterType)
        {
            return push(new DataPackage(masterType));
        }

        public boolean push(byte masterType, byte[] slaveData)
        {
            return push(new DataPackage(masterType, slaveData));
        }

        public boolean push(byte masterType, byte[] slaveData, int length)
        {
            return push(new DataPackage(masterType, slaveData, 0, length));
        }

        public boolean push(byte masterType, byte[] slaveData, int slaveOffset, int slaveLength)
        {
            return push(new DataPackage(masterType, slaveData, slaveOffset, slaveLength));
        }

        public boolean push(byte masterType, byte slaveDataUint8)
        {
            return push(new DataPackage(masterType, slaveDataUint8));
        }

        public boolean push(byte masterType, byte masterDataUint8, byte slaveDataUint8)
        {
            return push(new DataPackage(masterType, masterDataUint8, slaveDataUint8));
        }

        public boolean push(byte masterType, short slaveDataUint16)
        {
            return push(new DataPackage(masterType, slaveDataUint16));
        }

        public boolean push(byte masterType, short slaveDataUint16, boolean isQmcBigEnd)
        {
            return push(new DataPackage(masterType, slaveDataUint16, isQmcBigEnd));
        }

        public boolean push(byte masterType, int slaveDataUint32)
        {
            return push(new DataPackage(masterType, slaveDataUint32));
        }

        public boolean pushEBV(byte masterType, short ebv)
        {
            return push(new DataPackage(masterType, ebv, true));
        }

        public boolean push(PackageBuffer pb)
        {
            return pb != null && push(pb.getBuffer(), pb.getBufLen());
        }

        public boolean push(PackageBufferList pb)
        {
            if (pb == null) {
                return false;
            }
            for (PackageListBuffer begin = pb.head(); begin != null; begin = begin.next()) {
                // Each node resolves to push(PackageBuffer), so its used bytes are copied and may
                // be packed into this list's current tail; on a failure, nodes already copied
                // stay.
                if (!push(begin)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Moves src's nodes onto the end of this list without copying bytes, then empties src so
         * the nodes belong to one list only. If this list is empty it adopts src's head and tail;
         * if src is empty nothing is linked.
         */
        public void takeOver(PackageBufferList src)
        {
            if (mHead == null) {
                mHead = src.mHead;
                mTail = src.mTail;
            } else if (src.mHead != null) {
                mTail.mNext = src.mHead;
                mTail = src.mTail;
            }
            src.mHead = src.mTail = null;
        }

    }

    ////////////////////////////////////////////////////////////////////////////////

    public static class PackageListBuffer extends PackageBuffer {

        /**
         * Following node in a PackageBufferList, or null at the tail.
         */
        protected PackageListBuffer mNext = null;

        public PackageListBuffer() {
            super();
        }

        public PackageListBuffer(int maxLen) {
            super(maxLen);
        }

        public PackageListBuffer(byte[] src, int len, PackageListBuffer next) {
            super(src, len);
            mNext = next;
        }

        public PackageListBuffer(byte[] src, int len) {
            this(src, len, null);
        }

        public PackageListBuffer next() {
            return mNext;
        }

    }

}
