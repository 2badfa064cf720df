/*
 * Persistent key-value cache kept in one file used as a ring of 128-byte blocks: block 0 holds the
 * cache info, records are appended at a write head, and 11-block index banks of up to 63 entries
 * sit between them, linked to each other. open keeps one instance per path; init locks the file
 * and loadIndex rebuilds a hash-keyed SparseArray by walking the bank chain and scanning records
 * written after the last bank. put appends and indexes a record, get reads it and counts hits,
 * remove indexes a zero-size entry. When the head reaches the end, flushIndex starts a new
 * generation at block 12, and isStale decides which entries still point at live data.
 */
package com.cyrenex.android.cache;

import android.os.Build;
import android.os.FileObserver;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyrenex.android.common.util.Ulog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChocolateCache {

    /**
     * Instances keyed by the exact path string given to open, guarded by the class lock in open,
     * close and the watcher; the watcher looks entries up by absolute path, so only a cache opened
     * with an absolute path string matches a delete event.
     */
    public static Map<String, ChocolateCache> caches = new HashMap<>();
    /**
     * Ring geometry and positions in 128-byte blocks: blockCount is the ring length, firstBlock
     * the slot where the bank being filled will be written, prevBlock the bank written before it,
     * nextBlock the write head for records; only magic, blockCount, generation and headerSize are
     * stored in block 0, the rest is rebuilt by loadIndex.
     */
    private CacheInfo cacheInfo;
    /**
     * Maps key hash to a SparseArray keyed by slot; records written by put always carry slot 0,
     * and get, remove and contains only look at slot 0.
     */
    private SparseArray<SparseArray<IndexEntry>> index;
    private File file;
    private DirectoryWatcher observer;
    private String filePath;
    private FileChannel fileChannel;
    private RandomAccessFile randomFile;
    private FileLock fileLock;
    /**
     * Image of the open index bank: 1408 bytes are 11 blocks and 64 slots of 22 bytes, slot 0 for
     * the FileHeader and up to 63 entries after it; its position marks the end of the appended
     * entries, and loadIndex also uses it as scratch before init resets it to 22.
     */
    private ByteBuffer indexBuffer;
    /**
     * Scratch for one 25-byte record header, used by loadIndex and writeEntry.
     */
    private ByteBuffer headerBuffer;
    /**
     * A quarter of the ring in blocks; get never moves a record that lies further than this ahead
     * of the write head.
     */
    private int evictThreshold;
    /**
     * Set only by close; once true the public methods return early and init refuses to run again.
     */
    private boolean invalid = false;
    /**
     * Set by freeze; stops get from writing hit counts back and from copying records to the head.
     */
    private boolean frozen = false;
    private CryptoUtil listener;
    /**
     * totalBytes and entryCount sum the value-plus-description sizes and count the non-empty
     * entries accepted by addToIndex; isEvictable divides them to get the average entry size.
     */
    private long totalBytes;
    private long entryCount;
    private BufferPool bufferPool;
    /**
     * Every public lookup also takes the write lock, because lookups update hit counts, drop stale
     * entries and may rewrite records.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * blockCount is a size in bytes, at least 1048576; init turns it into 128-byte blocks. An
     * existing instance for the same path string is returned without checking its size, and on
     * rejected arguments or a failed init null is returned and nothing is stored in caches.
     */
    public static ChocolateCache open(String filePath, int blockCount) {
        synchronized (ChocolateCache.class) {
            if (TextUtils.isEmpty(filePath)) {
                Ulog.e("ChocolateCache", "fileName is null");
                return null;
            }
            if (blockCount < 1024 * 1024) {
                Ulog.e("ChocolateCache", "size must larger than1048576");
                return null;
            }
            ChocolateCache cache = caches.get(filePath);
            if (cache != null) {
                return cache;
            }
            cache = new ChocolateCache();
            if (!cache.init(filePath, blockCount)) {
                return null;
            }
            caches.put(filePath, cache);
            return cache;
        }
    }

    protected ChocolateCache() {
        indexBuffer = ByteBuffer.allocate(1408);
        headerBuffer = ByteBuffer.allocate(RecordHeader.RECORD_HEADER_SIZE);
        bufferPool = new BufferPool();
    }

    public final void setListener(CryptoUtil listener) {
        try {
            rwLock.writeLock().lock();
            this.listener = listener;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Watches the cache file's parent directory, since DELETE is reported for entries inside a
     * watched directory. On a delete it only releases the lock and closes the handles; the
     * instance stays in caches with its index.
     */
    final class DirectoryWatcher extends FileObserver {
        private String dirPath;

        public DirectoryWatcher(String path) {
            super(path, FileObserver.DELETE);
            dirPath = path;
        }

        public final void onEvent(int event, String path) {
            // Masking with ALL_EVENTS drops flag bits so the equality test with DELETE also
            // matches events that carry extra flags.
            event &= FileObserver.ALL_EVENTS;
            if (event == FileObserver.DELETE) {
                ChocolateCache cache;
                synchronized (ChocolateCache.class) {
                    // The reported name is relative to the watched directory, so it is joined with
                    // dirPath to form the lookup key.
                    cache = caches.get(new File(dirPath, path).getAbsolutePath());
                }
                if (cache == null) {
                    return;
                }
                try {
                    cache.rwLock.writeLock().lock();
                    // After this, put and remove reach ensureOpen, which finds the file gone and
                    // rebuilds it, while get returns null because the file no longer exists.
                    Ulog.w("ChocolateCache", "CossCache: " + cache.file.toString() + " has been delete & now close the handle");
                    if (cache.fileLock != null) {
                        cache.fileLock.release();
                    }
                    if (cache.randomFile != null) {
                        cache.randomFile.close();
                    }
                    if (cache.fileChannel != null) {
                        cache.fileChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    cache.rwLock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * Called by remove and writeEntry under the write lock before touching the file. If the file
     * exists but the channel is closed, only the RandomAccessFile and channel are reopened. If the
     * file is gone, the old handles are closed and init runs again with the size in bytes,
     * blockCount << 7 (8192 blocks give 1048576), creating an empty cache with a fresh index; if
     * that fails the instance is closed and leaves caches.
     */
    private void ensureOpen() {
        if (this.file.exists()){
            if(!this.fileChannel.isOpen()){
                try{
                    this.randomFile = new RandomAccessFile(file.getAbsolutePath(),"rw");
                    this.fileChannel = randomFile.getChannel();
                }catch(Exception e){
                    Ulog.e("ChocolateCache","reopen file failed: " + e.getMessage());
                }
            }
        } else {
            Ulog.w("ChocolateCache", "CossCache: " + this.filePath + " has been delete & recovering");
            try {
                if (this.fileLock != null) {
                    this.fileLock.release();
                }
                if (this.randomFile != null) {
                    this.randomFile.close();
                }
                if (this.fileChannel != null) {
                    this.fileChannel.close();
                }
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "close file failed : on delete event: " + e.getMessage());
            }
            if (!init(this.filePath, this.cacheInfo.blockCount << 7)) {
                Ulog.w("ChocolateCache", "reinit failed : on delete event");
                close();
            }
        }
    }

    /**
     * Removes the instance from caches first so a later open builds a new one, then under the
     * write lock writes pending bank entries, releases the file and drops the index and pooled
     * buffers; the class lock is held the whole time.
     */
    private void close() {
        synchronized (ChocolateCache.class) {
            caches.remove(this.filePath);
            if (observer != null) {
                observer.stopWatching();
            }
            try {
                rwLock.writeLock().lock();
                // Set before anything else so callers waiting on the lock see invalid and return
                // early once it is released.
                invalid = true;
                // Pending entries must reach the file before the channel closes; a failed write
                // here is not reported.
                flushIndex(false);
                try {
                    if (this.fileLock != null) {
                        this.fileLock.release();
                    }
                    if (this.randomFile != null) {
                        this.randomFile.close();
                    }
                    if (this.fileChannel != null) {
                        this.fileChannel.close();
                    }
                } catch (IOException e) {
                    Ulog.e("ChocolateCache", "close file failed : on close cosscache :" + e.getMessage());
                }
                index.clear();
                bufferPool.clear();
            } finally {
                rwLock.writeLock().unlock();
            }
        }
    }

    /**
     * Converts the requested byte size into blocks, creates and opens the file, takes an exclusive
     * lock, starts the directory watcher, rebuilds the index through loadIndex and fixes the file
     * length. Returns false with no lock held when the file cannot be created or locked; a failed
     * open leaves fileChannel null and ends in the same branch.
     */
    private boolean init(String fileName, int blockCount) {

        // An instance closed by close is never set up again.
        if (invalid){
            return false;
        }

        final long startTime = System.nanoTime();

        this.filePath = fileName;
        this.file = new File(fileName);
        new File(file.getParent()).mkdirs();
        this.cacheInfo = new CacheInfo();
        // Defaults for an empty file: the first bank slot is block 1 and records start at block
        // 12, right after the bank's 11 blocks; loadIndex replaces them when the file holds a
        // valid chain.
        this.cacheInfo.firstBlock = 0x01;
        this.cacheInfo.prevBlock = 0x00;
        this.cacheInfo.nextBlock = 0x0C;
        this.cacheInfo.generation = 0;
        this.cacheInfo.headerSize = 128;
        // round up to whole blocks of 128 bytes
        blockCount += 128 - 1;
        blockCount &= ~(128 - 1);
        // Example: 1048600 bytes round up to 1048704, i.e. 8193 blocks; the 1 GiB cap limits the
        // ring to 8388608 blocks, so blockCount << 7 stays within an int.
        if (blockCount > 1024 * 1024 * 1024) {
            blockCount = 1024 * 1024 * 1024;
        }
        this.cacheInfo.blockCount = blockCount / 128;

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "create file failed: " + e.getMessage());
                return false;
            }
        }
        try {
            this.randomFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
            this.fileChannel = randomFile.getChannel();
        } catch (Exception e) {
            Ulog.e("ChocolateCache", "open file failed: " + e.getMessage());
        }
        try {
            if (this.fileChannel != null) {
                // Non-blocking; null here means another process holds a lock on the file, and init
                // then gives up instead of waiting.
                this.fileLock = fileChannel.tryLock();
            }
        } catch (IOException e) {
            Ulog.e("ChocolateCache", "lock file failed: " + e.getMessage());
        }
        // Both handles are closed when no lock was obtained, so the failed instance keeps no
        // descriptor open.
        if (null == this.fileLock) {
            try {
                if (randomFile != null) {
                    randomFile.close();
                }
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "close file failed: on lock failed " + e.getMessage());
            }
            try {
                if (fileChannel != null) {
                    fileChannel.close();
                }
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "close file failed: on lock failed " + e.getMessage());
            }
            return false;
        }
        String filePath = file.getParent();
        // init can run again from ensureOpen, so an earlier watcher is stopped before a new one
        // replaces it.
        if (observer != null) {
            observer.stopWatching();
        }
        observer = new DirectoryWatcher(filePath);
        observer.startWatching();
        Ulog.d("ChocolateCache", "lock success process is " + android.os.Process.myPid());
        // The index starts empty; loadIndex fills it from the banks and returns the
        // current-generation entries of records found after the last bank, which are appended
        // below so they are written to a bank again.
        index = new SparseArray<>(1024);
        Vector<IndexEntry> data = loadIndex();
        // Position 22 skips the header slot, so entries are appended from slot 1.
        indexBuffer.position(22);
        if (data != null) {
            for (IndexEntry entry : data) {
                writeIndexEntry(entry);
            }
        }
        try {
            // A file longer than the configured ring, for instance one created with a larger size,
            // is cut to blockCount << 7 bytes.
            if (this.fileChannel.size() > cacheInfo.blockCount << 7) {
                Ulog.d("ChocolateCache", "file to be set smaller:to truncate file");
                this.fileChannel.truncate(cacheInfo.blockCount << 7);
            }
        } catch (IOException e) {
            Ulog.e("ChocolateCache", "file to be set smaller:to truncate file failed: " + e.getMessage());
        }
        // blockCount here is the rounded byte size; when the file recorded fewer blocks than now
        // requested, the ring grows to the requested length.
        if (blockCount / 128 > cacheInfo.blockCount) {
            Ulog.d("ChocolateCache", "file to be set larger");
            cacheInfo.blockCount = blockCount / 128;
        }
        // Example: 8192 blocks give a threshold of 2048 blocks, 262144 bytes.
        evictThreshold = cacheInfo.blockCount / 4;
        Ulog.i("ChocolateCache", "chocloate cache item num : " + index.size() + "init time cost: " + (System.nanoTime() - startTime) / 1000000);
        return true;
    }

    /**
     * Rebuilds the in-memory index and returns the current-generation entries of records lying
     * after the last written bank, or null when there are none. If the file is too small, block 0
     * has the wrong magic or header size, the first bank fails to parse, or an I/O error occurs,
     * control falls through to truncating the file and writing a fresh block 0 and an empty bank
     * header.
     */
    private Vector<IndexEntry> loadIndex() {
        boolean needClean = false;
        try {
            // 0x600 is 1536 bytes, one info block plus one 1408-byte bank; a file no larger cannot
            // hold a record, so it is reset.
            if (this.fileChannel.size() <= 0x600) {
                this.fileChannel.truncate(0);
                needClean = true;
            }
        } catch (IOException e) {
            Ulog.e("ChocolateCache", "clean file failed: on load file " + e.getMessage());
        }
        if (!needClean) {
            try {
                // Block 0 is read into the last 128 bytes of indexBuffer; reading stops at the
                // buffer's end, so at most 128 bytes are requested.
                indexBuffer.position(indexBuffer.capacity() - 128);
                if (fileChannel.read(indexBuffer, 0) < 128) {
                    Ulog.w("ChocolateCache", "load file failed: on read info");
                } else {
                    indexBuffer.position(indexBuffer.capacity() - 128);
                    CacheInfo info = CacheInfo.readInfo(indexBuffer);
                    if (info.magic != 427951654) {
                        Ulog.w("ChocolateCache", "load file failed: not a cosscache file");
                    } else if (info.headerSize != 128) {
                        Ulog.w("ChocolateCache", "load file failed: err file info");
                    } else {
                        // A file made with a larger ring is clamped to the size now requested;
                        // init truncates it afterwards.
                        if (info.blockCount > cacheInfo.blockCount) {
                            Ulog.d("ChocolateCache", "file to be set smaller");
                            info.blockCount = cacheInfo.blockCount;
                        }
                        // readInfo leaves firstBlock and nextBlock at 0, so the copied values are
                        // replaced by the chain walk below.
                        CacheInfo.copyInfo(info, cacheInfo);
                        indexBuffer.position(0);
                        // The first bank always sits at block 1, offset 128; readFileHeader adds
                        // its entries to the index while parsing.
                        if (fileChannel.read(indexBuffer, 128)
                                < indexBuffer.capacity()) {
                            Ulog.w("ChocolateCache", "load file failed: on read first index");
                        } else {
                            indexBuffer.position(0);
                            FileHeader header = readFileHeader(indexBuffer);
                            if (header == null) {
                                Ulog.w("ChocolateCache", "load file failed: on parse first index");
                            } else {
                                // before the first step this holds the block expected as predecessor
                                int block = 0;
                                // With a non-empty first bank, block 1 becomes the predecessor
                                // that the next bank's prevBlock must name; an empty first bank,
                                // as written at a generation start, leaves 0.
                                if (header.entryCount != 0 && header.nextBlock != 11) {
                                    block = 1;
                                }
                                // The first bank's prevBlock names the last bank of the previous
                                // generation; a value of 12 or more places it past the first
                                // bank's 11 blocks, where older records may still be live.
                                int endBlock = header.prevBlock;
                                boolean descend = false;
                                if (endBlock >= 12) {
                                    descend = true;
                                }
                                // follow the chain of index banks forward
                                do {
                                    // Each step moves to the bank named by the previous header's
                                    // nextBlock and treats it as the open slot, so when the walk
                                    // stops firstBlock names the slot for the next bank and
                                    // nextBlock the head just after its 11 blocks, clamped to the
                                    // ring end.
                                    cacheInfo.prevBlock = block;
                                    block = header.nextBlock;
                                    cacheInfo.firstBlock = block <= 0 ? 0x01 : block;
                                    cacheInfo.nextBlock = block + 11;
                                    cacheInfo.nextBlock = cacheInfo.nextBlock > info.blockCount
                                            ? info.blockCount : cacheInfo.nextBlock;
                                    // The empty header written at a generation start names block 1
                                    // as its next bank, so the walk stops there with firstBlock 1
                                    // and nextBlock 12.
                                    if (block <= 1) {
                                        break;
                                    }
                                    // A link at or past the ring end stops the walk and cancels
                                    // the backward search.
                                    if (block >= info.blockCount) {
                                        descend = false;
                                        break;
                                    }
                                    indexBuffer.position(0);
                                    if (fileChannel.read(indexBuffer, block << 7) < indexBuffer.capacity()) {
                                        break;
                                    }
                                    indexBuffer.position(0);
                                } while ((header = readFileHeader(indexBuffer)) != null
                                        && block < header.nextBlock
                                        && header.prevBlock == cacheInfo.prevBlock
                                        && block > 1);
                                if (descend) {
                                    // follow the chain of older banks backwards to find the end of the data
                                    int lastBlock = cacheInfo.blockCount;
                                    FileHeader ahead;
                                    for (; endBlock > 1
                                            && endBlock < info.blockCount
                                            && endBlock >= cacheInfo.firstBlock; endBlock = ahead.prevBlock) {
                                        indexBuffer.position(0);
                                        if (fileChannel.read(indexBuffer, endBlock << 7)
                                                < indexBuffer.capacity()) {
                                            break;
                                        }
                                        indexBuffer.position(0);
                                        ahead = readFileHeader(indexBuffer);
                                        if (ahead == null) {
                                            break;
                                        }
                                        lastBlock = endBlock;
                                    }
                                    endBlock = lastBlock;
                                }
                                // No older generation is known, so the scan runs to the current
                                // end of the file: 1000000 bytes give (1000000 + 127) / 128 =
                                // 7813.
                                if (endBlock == 0) {
                                    endBlock = (int) ((fileChannel.size() + 128
                                            - 1) / 128);
                                }
                                // Nothing lies between the open slot and endBlock, so there are no
                                // unindexed records to recover.
                                if (endBlock <= cacheInfo.firstBlock) {
                                    return null;
                                }
                                Ulog.d("ChocolateCache", "recover data index: start: " + cacheInfo.firstBlock + " end: " + endBlock);
                                int blockIndex;
                                IndexEntry entry;
                                ByteBuffer temp = this.bufferPool.acquire();
                                RecordHeader recordHeader;
                                Vector<IndexEntry> entries =
                                        new Vector<>(63);
                                // Blocks whose header fails the magic check or has no key are
                                // passed over one block at a time.
                                for (blockIndex = cacheInfo.firstBlock;
                                     blockIndex < endBlock; ++blockIndex) {
                                    headerBuffer.position(0);
                                    fileChannel.read(headerBuffer, blockIndex << 7);
                                    headerBuffer.position(0);
                                    recordHeader = RecordHeader.readRecordHeader(headerBuffer);
                                    if (recordHeader != null && recordHeader.keyLength != 0
                                            && recordHeader.magic == 538052376) {
                                        // The key is read into the front of a pooled 1024-byte
                                        // array, from which setKey decodes it at index 0.
                                        ByteBuffer keyBuffer = ByteBuffer.wrap(temp.array(), 0, recordHeader.keyLength);
                                        if (fileChannel.read(keyBuffer,
                                                (blockIndex << 7) + RecordHeader.RECORD_HEADER_SIZE)
                                                == recordHeader.keyLength) {
                                            keyBuffer.position(0);
                                            RecordHeader.setKey(keyBuffer, recordHeader.keyLength, recordHeader);
                                            entry = RecordHeader.toIndexEntry(recordHeader, blockIndex);
                                            // Current-generation records are newer than any bank
                                            // entry and are returned for re-indexing with
                                            // overwrite; older ones are added only when no entry
                                            // for that hash and slot exists yet.
                                            if (recordHeader.generation == cacheInfo.generation) {
                                                entries.add(entry);
                                            } else {
                                                addToIndex(entry, false, null);
                                            }
                                        }
                                        // Skips the rest of the record's blocks, the loop's
                                        // increment supplying the last. Example: 25 + 5 key + 200
                                        // value + 0 description = 230 bytes, 2 blocks, so
                                        // blockIndex advances 1 here and 1 in the loop.
                                        blockIndex += (RecordHeader.RECORD_HEADER_SIZE + recordHeader.keyLength
                                                + recordHeader.valueLength + recordHeader.descLength
                                                + 128 - 1) / 128 - 1;
                                        // The head moves past each current-generation record so
                                        // new writes land after the recovered data.
                                        if (recordHeader.generation == cacheInfo.generation) {
                                            cacheInfo.nextBlock = blockIndex + 1;
                                        }
                                    }
                                }
                                bufferPool.release(temp);
                                return entries;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "load file failed: " + e.getMessage());
            }
        }

        // Reached when the file could not be used; all its data is discarded.
        try {
            fileChannel.truncate(0);
        } catch (IOException e) {
            Ulog.e("ChocolateCache", "clean file failed: on load file " + e.getMessage());
        }
        try {
            // Writes the 13-byte info at offset 0 and, at offset 128, an empty bank header whose
            // nextBlock is 1, the form loadIndex treats as the end of the chain.
            if (fileChannel.size() == 0) {
                indexBuffer.position(0);
                CacheInfo.writeInfo(indexBuffer, cacheInfo);
                indexBuffer.position(128);
                FileHeader header = new FileHeader();
                header.nextBlock = 0x01;
                header.entryCount = 0;
                header.generation = 0;
                header.prevBlock = 0x00;
                FileHeader.writeFileHeader(indexBuffer, header);
                fileChannel.write(ByteBuffer.wrap(indexBuffer.array(), 0, indexBuffer.position()));
            }
        } catch (IOException e) {
            Ulog.e("ChocolateCache", "write coss header failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * Parses a 22-byte bank header at the buffer's position and, when the magic matches and the
     * entries fit, reads entryCount 22-byte entries after it, adding each with overwrite and a
     * check that its generation equals the header's. The largest accepted count is 63: (63 + 1) *
     * 22 = 1408. A wrong magic gives null.
     */
    private FileHeader readFileHeader(ByteBuffer buffer) {
        FileHeader header = new FileHeader();
        header.magic = buffer.getInt();
        if (header.magic != 428216579) {
            header = null;
        } else {
            header.generation = (byte) buffer.get();
            header.entryCount = (byte) buffer.get();
            header.prevBlock = buffer.getInt();
            header.nextBlock = buffer.getInt();
            header.reserved = buffer.getLong();
        }
        if (header != null && (header.entryCount + 1) * ChocolateCache.IndexEntry.SIZE
                <= 1408) {
            for (int i = 0; i < header.entryCount; ++i) {
                ByteBuffer buff = buffer;
                IndexEntry entry = null;
                if (buff != null) {
                    entry = new IndexEntry();
                    entry.blockIndex = buff.getInt();
                    entry.generation = (byte) buff.get();
                    entry.hits = (byte) buff.get();
                    entry.keyHash = buff.getInt();
                    entry.size = buff.getInt();
                    entry.slot = buff.getInt();
                    entry.flags = buff.getInt();
                }
                addToIndex(entry, true, header);
            }
            return header;
        }
        return null;
    }

    /**
     * Rejects entries with hash 0, a block at or past the ring end, or, when a bank header is
     * given, a generation different from the bank's. Accepted non-empty entries add to totalBytes
     * and entryCount even when they replace an existing entry; with overwrite false an existing
     * entry for the same hash and slot is kept.
     */
    private void addToIndex(ChocolateCache.IndexEntry entry, boolean overwrite, FileHeader header) {
        boolean err = false;
        if (entry == null || entry.keyHash == 0) {
            err = true;
            Ulog.e("ChocolateCache", "err hashcode 0: on load file");
        } else if (entry.blockIndex >= cacheInfo.blockCount) {
            err = true;
            Ulog.e("ChocolateCache", "err object: on load file");
        } else if (header != null && entry.generation != header.generation) {
            err = true;
            Ulog.e("ChocolateCache", "err object: on load file");
        }
        if (!err) {
            if (entry.size != 0) {
                this.totalBytes += entry.size;
                ++this.entryCount;
            }
            SparseArray<ChocolateCache.IndexEntry> slots =
                    this.index.get(entry.keyHash);
            if (slots == null) {
                slots = new SparseArray<>(1);
                this.index.put(entry.keyHash, slots);
            }
            ChocolateCache.IndexEntry list = slots.get(entry.slot);
            if (list == null || overwrite) {
                slots.put(entry.slot, entry);
            }
        }
    }

    /**
     * Reads the record for slot 0 of key.hashCode(): header, key, value and description lie back
     * to back from blockIndex << 7. null means a miss, a stale entry, a hash collision, a bad
     * header or a short read.
     */
    public final CacheValue get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheValue value = null;
        IndexEntry entry = null;
        try {
            this.rwLock.writeLock().lock();
            // get does not call ensureOpen, so after the file is deleted it misses instead of
            // rebuilding.
            if (this.invalid || !this.file.exists()) {
                return null;
            }
            int hashCode = key.hashCode();
            SparseArray<IndexEntry> slots = this.index.get(hashCode);
            if (slots == null) {
                return null;
            }
            // An empty slot map is removed so later lookups stop at the null check.
            if (slots.size() == 0) {
                this.index.remove(hashCode);
                return null;
            }
            int slot = 0;
            entry = slots.get(slot);
            if (entry == null) {
                return null;
            }
            // A stale entry is dropped from its slot map; the hash group itself stays.
            if (this.isStale(entry)) {
                slots.remove(slot);
                return null;
            }
            int position = entry.blockIndex << 7;
            ByteBuffer temp = this.bufferPool.acquire();
            try {
                // the record header is read into the last 25 bytes of the pooled buffer
                temp.position(999);
                // Reading stops at the buffer's limit, so exactly 25 bytes are requested; fewer
                // means the file ends inside the header.
                if (this.fileChannel.read(temp, position)
                        != ChocolateCache.RecordHeader.RECORD_HEADER_SIZE) {
                    Ulog.w("ChocolateCache", "read cache header failed");
                    return null;
                }
                temp.position(999);
                RecordHeader header = RecordHeader.readRecordHeader(temp);
                // The key's byte length uses the default charset, as put did when writing; sizes
                // beyond put's limits mark the header as corrupt.
                if (header == null
                        || header.keyLength != key.getBytes().length
                        || header.valueLength + header.descLength > 5242880
                        || header.keyLength > 1024) {
                    Ulog.w("ChocolateCache",  "err cache data");
                    return null;
                }
                position += ChocolateCache.RecordHeader.RECORD_HEADER_SIZE;
                ByteBuffer temp2 = ByteBuffer.wrap(temp.array(), 0, header.keyLength);
                int actual = this.fileChannel.read(temp2, position);
                if (header.keyLength != actual) {
                    Ulog.w("ChocolateCache", "read cache key err");
                    return null;
                }
                RecordHeader.setKey(temp, header.keyLength, header);
                // Different keys can share a hashCode, so the stored key is compared by content; a
                // mismatch counts as a miss.
                if (!key.equals(header.key)) { // hash confliction
                    Ulog.w("ChocolateCache",  "hash Conflict");
                    return null;
                }
                temp2 = ByteBuffer.allocate(header.valueLength);
                position += header.keyLength;
                if (this.fileChannel.read(temp2, position) != header.valueLength) {
                    Ulog.w("ChocolateCache","read data failed");
                    return null;
                }
                ByteBuffer tempDesc = ByteBuffer.allocate(header.descLength);
                position += header.valueLength;
                if (fileChannel.read(tempDesc, position) != header.descLength) {
                    Ulog.w("ChocolateCache", "read description failed");
                    return null;
                }
                byte[] descTemp = tempDesc.array();
                value = new CacheValue();
                value.value = temp2.array();
                value.description = descTemp;
                // Banks store hits as 0, so the first read after loading takes the count from the
                // record header.
                if (entry.hits == 0) {
                    entry.hits = header.hits;
                }
                // Capped at 127 so the signed byte does not wrap.
                if (entry.hits < Byte.MAX_VALUE) {
                    ++entry.hits;
                }
                value.hits = entry.hits;
                // Persists the count only on every third hit up to 30 (3, 6, ..., 30), limiting
                // disk writes; isEvictable stops counting past 30 hits.
                if (!this.frozen && entry.hits % 3 == 0 && entry.hits <= 30) {
                    header.hits = entry.hits;
                    temp.position(999);
                    // The updated header overwrites the first 25 bytes of the record in place.
                    RecordHeader.writeRecordHeader(temp, header);
                    temp.position(999);
                    this.fileChannel.write(temp, entry.blockIndex << 7);
                }
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "read cache failed: " + e.getMessage());
                return null;
            } finally {
                this.bufferPool.release(temp);
            }
            return value;
        } finally {
            // a read entry that is about to be overwritten is written again at the current position
            if (entry != null && this.isEvictable(entry) && value != null) {
                this.writeEntry(key, value.value, value.description, true);
            }
            this.rwLock.writeLock().unlock();
        }
    }

    public final void freeze() {
        frozen = true;
    }

    /**
     * distance counts blocks from the write head forward to the entry around the ring: for the
     * current generation it wraps past the end, for an older one it is the gap ahead. Only entries
     * within evictThreshold qualify, and only if the distance in bytes is below 50 times hits/3
     * (at most 10) times the average entry size.
     */
    private boolean isEvictable(IndexEntry entry) {
        if (frozen){
            return false;
        }
        int distance;
        if (entry.generation == cacheInfo.generation) {
            distance = cacheInfo.blockCount - cacheInfo.nextBlock + entry.blockIndex;
        } else {
            distance = entry.blockIndex - cacheInfo.nextBlock;
        }
        if (distance > evictThreshold) {
            return false;
        }
        // Example: 9 hits give 3 and 150; with an average of 1000 bytes the limit is 150000, so a
        // distance of 1000 blocks, 128000 bytes, qualifies. Fewer than 3 hits give a limit of 0,
        // which no non-negative distance passes.
        int hits = entry.hits / 3;
        hits = hits > 10 ? 10 : hits;
        int super_hit = 50 * hits;
        float rate = (float) totalBytes / (float) entryCount;
        float needle = super_hit * rate;
        return distance << 7 < (int) needle;
    }

    /**
     * Deletes by indexing a tombstone: the entry's size becomes 0 and it is appended to the bank
     * with the current generation, so isStale rejects it now and loadIndex restores it from the
     * bank. The record's bytes stay in the file. Returns true when the key is not indexed, false
     * for a null key, an invalid instance or a failed bank flush.
     */
    public final boolean remove(String key) {
        if (key == null) {
            return false;
        }
        try {
            rwLock.writeLock().lock();
            boolean success = false;
            if (invalid) {
                return false;
            }
            ensureOpen();
            int hashCode = key.hashCode();
            SparseArray<IndexEntry> slots = index.get(hashCode);
            if (slots == null) {
                return true;
            }
            IndexEntry entry = slots.get(0);
            if (entry == null) {
                return true;
            }
            entry.size = 0;
            entry.generation = cacheInfo.generation;
            success = writeIndexEntry(entry);
            return success;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Reports whether slot 0 for the key's hash holds a live entry; the stored key is not read and
     * the file's existence is not checked.
     */
    public final boolean contains(String key) {
        try {
            rwLock.writeLock().lock();
            if (this.invalid) {
                return false;
            }
            int hashCode = key.hashCode();
            SparseArray<IndexEntry> slots = this.index.get(hashCode);
            if (slots == null) {
                return false;
            }
            if (slots.size() == 0) {
                this.index.remove(hashCode);
                return false;
            }
            IndexEntry entry = slots.get(0);
            if (this.isStale(entry)) {
                return false;
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * An entry is live when it is non-empty and either belongs to the current generation and lies
     * before the head, or to the previous one and lies where the head has not yet written: at or
     * past nextBlock or inside the open bank's 11 blocks. Example: generation 3, firstBlock 500,
     * nextBlock 511: generation-2 entries at 505 or 900 are live, one at 200 is stale.
     */
    private boolean isStale(IndexEntry entry) {
        boolean stale = true;
        if (entry == null) {
            stale = true;
        } else if (entry.size == 0) {
            stale = true;
        } else if (entry.generation == cacheInfo.generation && entry.blockIndex < cacheInfo.nextBlock) {
            stale = false;
        } else if (entry.generation + 1 == cacheInfo.generation &&
                (entry.blockIndex >= cacheInfo.nextBlock || entry.blockIndex >= cacheInfo.firstBlock && entry.blockIndex < cacheInfo.firstBlock + 11)) {
            stale = false;
        }
        return stale;
    }

    /**
     * Called from flushIndex before the generation changes, so entries are judged against the ring
     * being finished. Stale slots and empty hash groups are collected first and removed
     * afterwards, so neither SparseArray changes while it is being walked by position.
     */
    private void removeStale() {
        int entrySize = index.size();
        List<Integer> delKeys = new ArrayList<>(1024);
        List<Integer> delSlots = new ArrayList<>(5);
        for (int ki = 1; ki <= entrySize; ki++) {
            SparseArray<IndexEntry> slots = index.valueAt(entrySize - ki);
            int keyHash = index.keyAt(entrySize - ki);
            int entrySubSize = slots.size();
            for (int si = 1; si <= entrySubSize; si++) {
                IndexEntry entry = slots.valueAt(entrySubSize - si);
                if (isStale(entry)) {
                    delSlots.add(entry.slot);
                }
            }
            for (Integer delSlot : delSlots) {
                slots.remove(delSlot);
            }
            delSlots.clear();
            if (slots.size() == 0) {
                delKeys.add(keyHash);
            }
        }
        for (Integer delKey : delKeys) {
            index.remove(delKey);
        }
    }

    /**
     * Writes the open bank when it holds at least one entry (position 44 is the header slot plus
     * one entry) and moves the bank slot forward, then starts a new generation when the head has
     * reached the ring end or needDefrag is set. Returns false only when the bank write fails,
     * leaving the buffer with its entries.
     */
    private boolean flushIndex(boolean needDefrag) {
        int indexPosition = indexBuffer.position();
        if (indexPosition >= 44) {
            indexBuffer.position(0);
            FileHeader fb = new FileHeader();
            fb.nextBlock = cacheInfo.nextBlock;
            // Example: position 22 + 5 * 22 = 132 gives 132 / 22 - 1 = 5 entries.
            fb.entryCount = (byte) (indexPosition / ChocolateCache.IndexEntry.SIZE - 1);
            fb.generation = cacheInfo.generation;
            fb.prevBlock = cacheInfo.prevBlock;
            FileHeader.writeFileHeader(indexBuffer, fb);
            try {
                // The image goes to the reserved slot at firstBlock; its nextBlock names the
                // current head, where the following bank will be placed, which forms the chain
                // loadIndex walks.
                fileChannel.write(ByteBuffer.wrap(indexBuffer.array(),
                        0, indexPosition), cacheInfo.firstBlock << 7);
                // The next bank takes the 11 blocks at the head and records continue after them.
                // Example: firstBlock 12, nextBlock 200 give prevBlock 12, firstBlock 200,
                // nextBlock 211.
                cacheInfo.prevBlock = cacheInfo.firstBlock;
                cacheInfo.firstBlock = cacheInfo.nextBlock;
                cacheInfo.nextBlock += 11;
                indexBuffer.position(22); // reset position
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "write file info failed: " + e.getMessage());
                indexBuffer.position(indexPosition); // reset position
                return false;
            }
        }
        if (cacheInfo.nextBlock >= cacheInfo.blockCount || needDefrag) {
            // wrap around to the start of the file with a new generation
            removeStale();
            ByteBuffer buffer = bufferPool.acquire();
            // The new generation's bank slot is block 1 and records restart at block 12,
            // overwriting the oldest data; prevBlock still names the old generation's last bank,
            // which loadIndex uses to find older records still live.
            cacheInfo.firstBlock = 0x01;
            cacheInfo.nextBlock = 0x0C;
            ++cacheInfo.generation;
            // Block 0 gets the new generation and block 1 an empty header whose nextBlock is 1, so
            // a reload stops its forward walk there.
            CacheInfo.writeInfo(buffer, cacheInfo);
            buffer.position(128);
            FileHeader fb = new FileHeader();
            fb.nextBlock = cacheInfo.firstBlock;
            fb.entryCount = 0;
            fb.generation = cacheInfo.generation;
            fb.prevBlock = cacheInfo.prevBlock;
            FileHeader.writeFileHeader(buffer, fb);
            try {
                fileChannel.write(ByteBuffer.wrap(buffer.array(), 0, buffer.position()), 0);
            } catch (IOException e) {
                // A failed write is only logged; the in-memory state has already moved to the new
                // generation.
                Ulog.e("ChocolateCache", "write file info failed: " + e.getMessage());
            }
            bufferPool.release(buffer);
        }
        return true;
    }

    /**
     * Appends 22 bytes to the open bank image, writing hits as 0, and flushes once another entry
     * would not fit, which happens at position 1408 after 63 entries. On a failed flush the entry
     * is taken back out of the image and not indexed; otherwise it replaces any in-memory entry
     * with the same hash and slot.
     */
    private boolean writeIndexEntry(IndexEntry entry) {
        int indexPosition = indexBuffer.position();
        ByteBuffer buff = indexBuffer;
        if (entry != null && buff != null) {
            buff.putInt(entry.blockIndex);
            buff.put(entry.generation);
            buff.put((byte) 0);
            buff.putInt(entry.keyHash);
            buff.putInt(entry.size);
            buff.putInt(entry.slot);
            buff.putInt(entry.flags);
        }
        if (indexBuffer.position() + ChocolateCache.IndexEntry.SIZE > indexBuffer.capacity()) {
            if (!flushIndex(false)) {
                indexBuffer.position(indexPosition);
                return false;
            }
        }
        addToIndex(entry, true, null);
        return true;
    }

    /**
     * Appends a record at the head and indexes it. Limits are checked before locking: key up to
     * 1024 bytes, value plus description up to 5242880 bytes, description up to Short.MAX_VALUE.
     * Under the write lock the file is reopened if needed and a new generation is started when the
     * record would pass the ring end or the disk lacks room.
     */
    private boolean writeEntry(String key, byte[] data, byte[] desc, boolean hideKey) {
        if (TextUtils.isEmpty(key) || data == null || data.length == 0) return false;
        short descLength = 0;
        if (desc != null) {
            // The short cast wraps for descriptions over 32767 bytes; the length check below
            // rejects those.
            descLength = (short) desc.length;
        }
        RecordHeader header =
                new RecordHeader((byte) 0, data.length, descLength, key, 0);
        if (header.keyLength > 1024
                || data.length + descLength > 5242880 || data.length == 0
                || desc != null && desc.length > Short.MAX_VALUE) {
            Ulog.w("ChocolateCache", "key need less than 1024byte; value need less than 5242880 byte;");
            Ulog.w("ChocolateCache", "key is " + key + "value length is " + data.length);
            return false;
        }
        try {
            rwLock.writeLock().lock();
            if (invalid) {
                return false;
            }
            ensureOpen();
            // Blocks the record occupies. Example: 25 header + 10 key + 1000 value = 1035 bytes,
            // (1035 + 127) / 128 = 9 blocks.
            int cost = (RecordHeader.RECORD_HEADER_SIZE + header.keyLength + header.valueLength + descLength
                    + 128 - 1) / 128;
            if (!file.exists()) {
                return false;
            }
            long free;
            StatFs statfs = new StatFs(file.getAbsolutePath());
            // getAvailableBytes exists from API 18; older systems multiply available blocks by
            // block size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                free = statfs.getAvailableBytes();
            } else {
                free = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
            }
            if (cacheInfo.nextBlock + cost > cacheInfo.blockCount
                    || free < cost << 7) {
                // flushIndex(true) writes the pending bank, drops stale entries and restarts at
                // block 12 in a new generation.
                if (!flushIndex(true)) {
                    return false;
                }
            }
            header.generation = cacheInfo.generation;
            // Built before the write so its blockIndex is the record's first block.
            IndexEntry entry = RecordHeader.toIndexEntry(header, cacheInfo.nextBlock);
            ByteBuffer temp = bufferPool.acquire();
            try {
                headerBuffer.position(0);
                RecordHeader.writeRecordHeader(headerBuffer, header);
                headerBuffer.position(0);
                // The key goes into the front of a pooled 1024-byte array; keyLength was capped at
                // 1024 above.
                ByteBuffer temp2 = ByteBuffer.wrap(temp.array(), 0, header.keyLength);
                temp2.put(header.key.getBytes());
                temp2.position(0);
                ByteBuffer[] buffers;
                if (desc != null) {
                    buffers = new ByteBuffer[]{
                            headerBuffer,
                            temp2,
                            ByteBuffer.wrap(data),
                            ByteBuffer.wrap(desc),
                    };
                } else {
                    buffers = new ByteBuffer[]{
                            headerBuffer,
                            temp2,
                            ByteBuffer.wrap(data),
                    };
                }
                // The parts are written back to back from the head, giving the layout get and
                // loadIndex read: header, key, value, description.
                fileChannel.position(cacheInfo.nextBlock << 7);
                fileChannel.write(buffers);
                cacheInfo.nextBlock += cost;
                // nextBlock is advanced first because writeIndexEntry may flush the bank, and the
                // flushed header's nextBlock must point past this record. If indexing fails the
                // head moves back, so the next record overwrites this one.
                if (!writeIndexEntry(entry)) {
                    cacheInfo.nextBlock -= cost;
                    return false;
                }
            } catch (IOException e) {
                Ulog.e("ChocolateCache", "write data failed: " + e.getMessage());
                return false;
            } finally {
                bufferPool.release(temp);
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Returns false for an empty key or value, oversize input, an invalid instance, or a failed
     * write or index update.
     */
    public final boolean put(String key, byte[] value, byte[] description) {
        return writeEntry(key, value, description, false);
    }

    /**
     * Index entry both in memory and in a bank; SIZE is its 22-byte bank form. size is value plus
     * description length, 0 marking a removed key.
     */
    final static class IndexEntry {
        private final static int SIZE = 22;
        public int blockIndex;
        public byte generation;
        public byte hits;
        public int keyHash;
        public int size;
        public int slot;
        public int flags = 0;
    }

    /**
     * Only magic, blockCount, generation and headerSize are written, 13 bytes at the start of
     * block 0; the block pointers live in memory and are rebuilt from the bank chain.
     */
    final static class CacheInfo {
        private byte generation;
        // marks a cache file
        private int magic = 427951654;
        private int blockCount;
        private int headerSize;
        private int firstBlock;
        private int prevBlock;
        private int nextBlock;

        public static void writeInfo(ByteBuffer buffer, CacheInfo info) {
            if (info == null || buffer == null) {
                return;
            }
            buffer.putInt(info.magic);
            buffer.putInt(info.blockCount);
            buffer.put(info.generation);
            buffer.putInt(info.headerSize);
        }

        public static CacheInfo readInfo(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }
            CacheInfo info = new CacheInfo();
            info.magic = buffer.getInt();
            info.blockCount = buffer.getInt();
            info.generation = buffer.get();
            info.headerSize = buffer.getInt();
            return info;
        }

        /**
         * Copies every field except magic and prevBlock.
         */
        public static void copyInfo(CacheInfo src, CacheInfo dst) {
            dst.firstBlock = src.firstBlock;
            dst.blockCount = src.blockCount;
            dst.nextBlock = src.nextBlock;
            dst.generation = src.generation;
            dst.headerSize = src.headerSize;
        }
    }

    /**
     * Bank header, 22 bytes so it fills exactly the first entry slot; prevBlock names the bank
     * written before, nextBlock where the following bank goes.
     */
    final static class FileHeader {
        // marks an index bank
        public int magic = 428216579;
        public byte generation;
        public byte entryCount;
        public int prevBlock;
        public int nextBlock;
        public long reserved = 0;

        public static void writeFileHeader(ByteBuffer buffer, FileHeader fh) {
            if (buffer == null) {
                return;
            }
            buffer.putInt(fh.magic);
            buffer.put(fh.generation);
            buffer.put(fh.entryCount);
            buffer.putInt(fh.prevBlock);
            buffer.putInt(fh.nextBlock);
            buffer.putLong(fh.reserved);
        }
    }

    /**
     * 25-byte header at the start of each record, followed by the key, value and description;
     * generation tells loadIndex and isStale which pass of the ring wrote the record, and get
     * updates hits in place.
     */
    final static class RecordHeader {
        private static final int RECORD_HEADER_SIZE = 25;
        public byte generation;
        // marks a data record
        public int magic = 538052376;
        public int valueLength;
        public short descLength;
        private int slot;
        public short keyLength;
        public byte hits;
        private byte reserved1;
        private short reserved2;
        private int checksum;
        public String key;

        /**
         * keyLength is the key's byte length in the default charset; a null key, as in
         * readRecordHeader, leaves it 0 for the caller to fill.
         */
        public RecordHeader(byte generation, int valueLength, short descLength, String key, int slot) {
            this.key = key;
            if (this.key != null){
                keyLength = (short) key.getBytes().length;
            }
            this.generation = generation;
            this.valueLength = valueLength;
            this.descLength = descLength;
            this.slot = slot;
        }

        /**
         * offset is a block number, not a byte offset; keyHash needs key set, which is why
         * loadIndex calls setKey first.
         */
        public static IndexEntry toIndexEntry(RecordHeader header, int offset) {
            if (header == null) {
                return null;
            }
            IndexEntry entry = new ChocolateCache.IndexEntry();
            entry.size = header.valueLength + header.descLength;
            entry.generation = header.generation;
            entry.keyHash = header.key.hashCode();
            entry.hits = header.hits;
            entry.blockIndex = offset;
            entry.slot = header.slot;
            return entry;
        }

        public static void writeRecordHeader(ByteBuffer buffer, RecordHeader header) {
            if (header == null || buffer == null) {
                return;
            }
            buffer.putInt(header.magic);
            buffer.put(header.generation);
            buffer.putInt(header.valueLength);
            buffer.putShort(header.descLength);
            buffer.putInt(header.slot);
            buffer.putShort(header.keyLength);
            buffer.put(header.hits);
            buffer.put(header.reserved1);
            buffer.putShort(header.reserved2);
            buffer.putInt(header.checksum);
        }

        /**
         * Returns null unless the buffer starts with the record magic; Java evaluates arguments
         * left to right, so the constructor arguments are read in the order writeRecordHeader
         * writes them.
         */
        public static RecordHeader readRecordHeader(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }
            if (buffer.getInt() != 538052376) {
                return null;
            }
            RecordHeader rh = new ChocolateCache.RecordHeader(
                    buffer.get(),
                    buffer.getInt(),
                    buffer.getShort(),
                    null,
                    buffer.getInt()
            );
            rh.keyLength = buffer.getShort();
            rh.hits = buffer.get();
            rh.reserved1 = buffer.get();
            rh.reserved2 = buffer.getShort();
            rh.checksum = buffer.getInt();
            return rh;
        }

        /**
         * Decodes the first loaction bytes of the buffer's backing array from index 0, whatever
         * the buffer's position, using the default charset.
         */
        public static void setKey(ByteBuffer buffer, int loaction, RecordHeader header) {
            if (header == null) {
                return;
            }
            header.key = new String(buffer.array(), 0, loaction);
        }
    }

    public static final class CacheValue {
        public byte[] value;
        public byte[] description;
        public byte hits;

        public static boolean isEmpty(String data) {
            if (data == null || data.length() <= 0) {
                return true;
            }
            return false;
        }

        /**
         * Same formula as String.hashCode; for "ab", 31 * 97 + 98 = 3105.
         */
        public static int javaHash(String str) {
            int hashcode = 0;
            if (str.length() > 0) {
                char val[] = str.toCharArray();
                for (int i = 0; i < val.length; i++) {
                    hashcode = 31 * hashcode + val[i];
                }
            }
            return hashcode;
        }
    }

    /**
     * Stack of up to five 1024-byte scratch buffers shared by the cache's methods; acquire returns
     * the most recently released one and resets only its position.
     */
    static final class BufferPool {
        private List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();

        public final ByteBuffer acquire() {
            synchronized (buffers) {
                int size = buffers.size();
                if (size > 0) {
                    ByteBuffer buffer = buffers.get(size - 1);
                    buffers.remove(size - 1);
                    buffer.position(0);
                    return buffer;
                }
                // Allocated fresh when the pool is empty; release drops any buffer beyond the
                // fifth.
                return ByteBuffer.allocate(1024);
            }
        }

        public final void release(ByteBuffer buffer) {
            if (null == buffer) {
                return;
            }
            synchronized (buffers) {
                if (buffers.size() < 5) {
                    buffers.add(buffer);
                }
            }
        }

        public final void clear() {
            synchronized (buffers) {
                buffers.clear();
            }
        }
    }
}
