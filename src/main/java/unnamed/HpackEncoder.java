/*
 * Encodes header lists into an HPACK header block in output and keeps a dynamic table in step with
 * the one the peer's decoder builds. writeHeaders first announces any table size change, then
 * writes each header in the shortest form: a full index, a literal with an indexed name, or a
 * literal with a new name. Headers written with incremental indexing go through insert, which
 * evicts the oldest entries to stay within maxTableSize. Strings pass through writeString, and
 * every integer through writeInt.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class HpackEncoder {

    public final SegmentBuffer output;

    /**
     * Lower size to announce before maxTableSize; Integer.MAX_VALUE means nothing is pending, and
     * writeHeaders restores that value after use.
     */
    public int pendingMinTableSize;

    public int maxTableSize;

    public boolean tableSizeChanged;

    public int entryCount;

    /**
     * Entries fill the array from the end downward: the newest is at nextIndex + 1, the oldest in
     * the last slot, and nextIndex is the next free slot.
     */
    public HeaderEntry[] dynamicTable;

    public int nextIndex;

    /**
     * Sum of the sizes of all stored entries, which insert keeps at or below maxTableSize.
     */
    public int tableSize;

    public HpackEncoder(SegmentBuffer buffer) {
        this.output = buffer;
        this.pendingMinTableSize = Integer.MAX_VALUE;
        this.maxTableSize = 4096;
        this.dynamicTable = new HeaderEntry[8];
        this.nextIndex = 7;
    }

    // Drops the oldest dynamic table entries until the given number of bytes is freed.
    public final void evict(int i) {
        int evicted = 0;
        if (i > 0) {
            // Walks from the oldest entry in the last slot toward newer ones and subtracts sizes
            // until enough bytes are freed.
            int length = this.dynamicTable.length - 1;
            int next;
            while (true) {
                next = this.nextIndex;
                if (length < next || i <= 0) {
                    break;
                }
                HeaderEntry entry = this.dynamicTable[length];
                entry.getClass();
                i -= entry.size;
                int size = this.tableSize;
                HeaderEntry sameEntry = this.dynamicTable[length];
                sameEntry.getClass();
                this.tableSize = size - sameEntry.size;
                this.entryCount--;
                evicted++;
                length--;
            }
            HeaderEntry[] table = this.dynamicTable;
            int from = next + 1;
            // Moves the surviving entries toward the end by the evicted count and clears the freed
            // front slots. Example: with length 8, entries in slots 5, 6 and 7 of sizes 40, 50 and
            // 60, evict(70) removes slots 7 and 6, moves slot 5 to 7, clears 5 and 6 and raises
            // nextIndex from 4 to 6.
            System.arraycopy(table, from, table, from + evicted, this.entryCount);
            HeaderEntry[] updatedTable = this.dynamicTable;
            int start = this.nextIndex + 1;
            Arrays.fill(updatedTable, start, start + evicted, (Object) null);
            this.nextIndex += evicted;
        }
    }

    public final void insert(HeaderEntry entry) {
        int entrySize = entry.size;
        int limit = this.maxTableSize;
        // An entry larger than the whole table cannot be stored, so the table is emptied and the
        // entry is not added.
        if (entrySize > limit) {
            Arrays.fill(this.dynamicTable, (Object) null);
            this.nextIndex = this.dynamicTable.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
            return;
        }
        // Frees just enough room: with maxTableSize 4096, tableSize 4000 and an entry of 200, this
        // runs evict(104); a zero or negative amount evicts nothing.
        evict((this.tableSize + entrySize) - limit);
        int count = this.entryCount + 1;
        HeaderEntry[] table = this.dynamicTable;
        if (count > table.length) {
            // The old entries go into the upper half of the doubled array, so they stay
            // end-aligned and nextIndex points just below them.
            HeaderEntry[] grown = new HeaderEntry[table.length * 2];
            System.arraycopy(table, 0, grown, table.length, table.length);
            this.nextIndex = this.dynamicTable.length - 1;
            this.dynamicTable = grown;
        }
        HeaderEntry[] current = this.dynamicTable;
        int index = this.nextIndex;
        this.nextIndex = index - 1;
        current[index] = entry;
        this.entryCount++;
        this.tableSize += entrySize;
    }

    // Writes the string Huffman-encoded when that is shorter, otherwise as raw bytes.
    public final void writeString(ByteSequence data) {
        data.getClass();
        int[] codes = HuffmanTable.codes;
        long bits = 0;
        // The first pass only sums the Huffman code lengths in bits, to compare the encoded size
        // with the raw size.
        int length = data.size();
        long encodedBits = 0;
        for (int i = 0; i < length; i++) {
            byte b = data.byteAt(i);
            byte[] empty = ByteUtils.EMPTY;
            encodedBits += HuffmanTable.codeLengths[b & 255];
        }
        int size = data.size();
        SegmentBuffer out = this.output;
        // Bits are rounded up to whole bytes: 61 bits gives 8, so a 10-byte string is
        // Huffman-coded, while an 8-byte string stays raw.
        if (((int) ((encodedBits + 7) >> 3)) < size) {
            SegmentBuffer encoded = new SegmentBuffer();
            int[] codeTable = HuffmanTable.codes;
            int count = data.size();
            int pending = 0;
            for (int i = 0; i < count; i++) {
                byte b = data.byteAt(i);
                byte[] empty = ByteUtils.EMPTY;
                int code = codeTable[b & 255];
                byte codeLength = HuffmanTable.codeLengths[b & 255];
                // Codes are appended to bits, and each time 8 or more bits are pending the oldest
                // whole byte is written.
                bits = (bits << codeLength) | code;
                pending += codeLength;
                while (pending >= 8) {
                    pending -= 8;
                    encoded.putByte((int) (bits >> pending));
                }
            }
            if (pending > 0) {
                // The last partial byte is padded with 1 bits: with 3 bits pending, they shift up
                // 5 places and 255 >>> 3 fills the low 5 bits.
                encoded.putByte((int) ((bits << (8 - pending)) | (255 >>> pending)));
            }
            ByteSequence result = encoded.readByteString(encoded.size);
            // 128 in the length byte flags Huffman coding; the raw path below writes flag 0.
            writeInt(result.size(), 127, 128);
            out.append(result);
            return;
        }
        writeInt(data.size(), 127, 0);
        out.append(data);
    }

    // Writes an integer with the given prefix mask, continuing in 7-bit groups.
    public final void writeInt(int value, int prefixMask, int bits) {
        SegmentBuffer out = this.output;
        // Values below the mask fit in the prefix with the flag bits. Otherwise the prefix is
        // filled and the rest follows in 7-bit groups, low group first, with 128 marking a
        // continuation. Example: writeInt(1337, 31, 0) writes 31, then 154 (1306 & 127 = 26, plus
        // 128), then 10. A value equal to the mask writes the mask and then 0.
        if (value < prefixMask) {
            out.putByte(value | bits);
            return;
        }
        out.putByte(bits | prefixMask);
        int remaining;
        for (remaining = value - prefixMask; remaining >= 128; remaining >>>= 7) {
            out.putByte((remaining & 127) | 128);
        }
        out.putByte(remaining);
    }

    public final void writeHeaders(ArrayList arrayList) {
        // A size change is announced before any header, as size updates with flag 32 and a 5-bit
        // prefix: first the lower pending size when there is one, then the current maxTableSize.
        if (this.tableSizeChanged) {
            int pending = this.pendingMinTableSize;
            if (pending < this.maxTableSize) {
                writeInt(pending, 31, 32);
            }
            this.tableSizeChanged = false;
            this.pendingMinTableSize = Integer.MAX_VALUE;
            writeInt(this.maxTableSize, 31, 32);
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            HeaderEntry header = (HeaderEntry) arrayList.get(i);
            // Lookups and output use the lowercased name, so table matches ignore the case of the
            // input name.
            ByteSequence name = header.name.toLowercase();
            ByteSequence value = header.value;
            Integer staticIndex = (Integer) HpackTable.NAME_TO_INDEX.get(name);
            int headerIndex;
            int nameIndex;
            if (staticIndex != null) {
                int index = staticIndex.intValue();
                // NAME_TO_INDEX gives a 0-based array position, while the emitted index is
                // 1-based.
                headerIndex = index + 1;
                // Values are compared only for 1-based static indexes 2 to 7. A match with this
                // entry gives a full index, a match with the next array slot gives index + 2, and
                // otherwise only the name index is kept.
                if (2 <= headerIndex && headerIndex < 8) {
                    if (Intrinsics.areEqual(HpackTable.STATIC_TABLE[index].value, value)) {
                        nameIndex = headerIndex;
                    } else if (Intrinsics.areEqual(HpackTable.STATIC_TABLE[headerIndex].value, value)) {
                        nameIndex = headerIndex;
                        headerIndex = index + 2;
                    } else {
                        nameIndex = headerIndex;
                        headerIndex = -1;
                    }
                } else {
                    nameIndex = headerIndex;
                    headerIndex = -1;
                }
            } else {
                nameIndex = -1;
                headerIndex = -1;
            }
            // Without a full static match, the dynamic table is searched from newest to oldest.
            // The first full match wins, and a name-only match is used only when the static table
            // gave no name index.
            if (headerIndex == -1) {
                int j = this.nextIndex + 1;
                int length = this.dynamicTable.length;
                while (true) {
                    if (j >= length) {
                        break;
                    }
                    HeaderEntry entry = this.dynamicTable[j];
                    entry.getClass();
                    if (Intrinsics.areEqual(entry.name, name)) {
                        HeaderEntry sameEntry = this.dynamicTable[j];
                        sameEntry.getClass();
                        if (Intrinsics.areEqual(sameEntry.value, value)) {
                            // Dynamic indexes follow the static table: the newest entry, at
                            // nextIndex + 1, gets STATIC_TABLE.length + 1.
                            int offset = j - this.nextIndex;
                            headerIndex = HpackTable.STATIC_TABLE.length + offset;
                            break;
                        }
                        if (nameIndex == -1) {
                            nameIndex = (j - this.nextIndex) + HpackTable.STATIC_TABLE.length;
                        }
                    }
                    j++;
                }
            }
            SegmentBuffer out = this.output;
            if (headerIndex != -1) {
                writeInt(headerIndex, 127, 128);
            } else if (nameIndex == -1) {
                out.putByte(64);
                writeString(name);
                writeString(value);
                insert(header);
            } else {
                ByteSequence prefix = HeaderEntry.PSEUDO_PREFIX;
                name.getClass();
                prefix.getClass();
                // Names starting with PSEUDO_PREFIX, except AUTHORITY, are written without
                // indexing under a 4-bit prefix and never enter the table; every other name uses a
                // 6-bit prefix with flag 64 and is inserted.
                if (!name.startsWith(prefix.size(), prefix) || Intrinsics.areEqual(HeaderEntry.AUTHORITY, name)) {
                    writeInt(nameIndex, 63, 64);
                    writeString(value);
                    insert(header);
                } else {
                    writeInt(nameIndex, 15, 0);
                    writeString(value);
                }
            }
        }
    }
}
