// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.storage.RegionFile: a plain replacement written for the host's world saves (the mod's block-index scan reads these files).
package net.minecraft.world.level.chunk.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

/**
 * The Anvil region file "r.X.Z.mca", holding the chunks of a 32x32-chunk square. It starts with two 4 KiB tables
 * of 1024 big-endian ints each, indexed by {@code localX + 32 * localZ}: the locations ({@code sectorOffset << 8 |
 * sectorCount}, 0 for an absent chunk) and the save times (seconds). Each chunk starts at a 4 KiB sector boundary as
 * [int length][byte compression][compressed binary NBT of the chunk compound] (length counts the compression byte
 * and the data), padded with zeros to whole sectors. Compression 1 is gzip, 2 zlib (what is written), 3 none.
 * <p>
 * A write replaces the given chunks of a region and keeps its other chunks as they were; the new file is written
 * beside the old one and moved over it, so a reader sees either the old or the new file whole.
 */
public final class RegionFile {
    public static final int SECTOR_BYTES = 4096;
    public static final int HEADER_SECTORS = 2;
    public static final int CHUNKS_PER_REGION = 1024;
    public static final int COMPRESSION_GZIP = 1;
    public static final int COMPRESSION_ZLIB = 2;
    public static final int COMPRESSION_NONE = 3;
    /** A chunk takes at most 255 sectors (the count is one byte). */
    public static final int MAX_CHUNK_SECTORS = 255;

    private RegionFile() {
    }

    /** "r.X.Z.mca" for the region holding the chunk. */
    public static String fileName(ChunkPos pos) {
        return fileName(pos.getRegionX(), pos.getRegionZ());
    }

    public static String fileName(int regionX, int regionZ) {
        return "r." + regionX + "." + regionZ + ".mca";
    }

    /** The place of a chunk in the header tables. */
    public static int headerIndex(ChunkPos pos) {
        return pos.getRegionLocalX() + 32 * pos.getRegionLocalZ();
    }

    /** Whether the region file in {@code regionFolder} holds the chunk. */
    public static boolean hasChunk(Path regionFolder, ChunkPos pos) throws IOException {
        Path file = regionFolder.resolve(fileName(pos));
        if (!Files.isRegularFile(file)) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            if (raf.length() < (long) HEADER_SECTORS * SECTOR_BYTES) {
                return false;
            }
            raf.seek(4L * headerIndex(pos));
            return raf.readInt() != 0;
        }
    }

    /** Reads one chunk's compound from the region file in {@code regionFolder}; null when the file or chunk is absent. */
    public static CompoundTag readChunk(Path regionFolder, ChunkPos pos) throws IOException {
        Path file = regionFolder.resolve(fileName(pos));
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            if (raf.length() < (long) HEADER_SECTORS * SECTOR_BYTES) {
                return null;
            }
            raf.seek(4L * headerIndex(pos));
            int location = raf.readInt();
            if (location == 0) {
                return null;
            }
            StoredChunk stored = readStored(raf, location, 0);
            return stored == null ? null : decode(stored);
        }
    }

    /**
     * Writes the given chunk compounds into the region files of {@code regionFolder} (made if missing), each chunk
     * replacing the one saved at its position before; answers the files written.
     */
    public static List<Path> writeChunks(Path regionFolder, Map<ChunkPos, CompoundTag> chunks, long timestampSeconds)
            throws IOException {
        Map<Long, Map<Integer, CompoundTag>> byRegion = new LinkedHashMap<>();
        for (Map.Entry<ChunkPos, CompoundTag> entry : chunks.entrySet()) {
            ChunkPos pos = entry.getKey();
            byRegion.computeIfAbsent(ChunkPos.asLong(pos.getRegionX(), pos.getRegionZ()), key -> new LinkedHashMap<>())
                    .put(headerIndex(pos), entry.getValue());
        }
        List<Path> written = new ArrayList<>();
        if (byRegion.isEmpty()) {
            return written;
        }
        Files.createDirectories(regionFolder);
        for (Map.Entry<Long, Map<Integer, CompoundTag>> region : byRegion.entrySet()) {
            Path file = regionFolder.resolve(fileName(ChunkPos.getX(region.getKey()), ChunkPos.getZ(region.getKey())));
            writeRegion(file, region.getValue(), timestampSeconds);
            written.add(file);
        }
        return written;
    }

    private static void writeRegion(Path file, Map<Integer, CompoundTag> replaced, long timestampSeconds) throws IOException {
        Map<Integer, StoredChunk> stored = new java.util.TreeMap<>(readAllStored(file));
        for (Map.Entry<Integer, CompoundTag> entry : replaced.entrySet()) {
            stored.put(entry.getKey(), encode(entry.getValue(), (int) timestampSeconds));
        }
        int[] locations = new int[CHUNKS_PER_REGION];
        int[] timestamps = new int[CHUNKS_PER_REGION];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int sector = HEADER_SECTORS;
        for (Map.Entry<Integer, StoredChunk> entry : stored.entrySet()) {
            StoredChunk chunk = entry.getValue();
            int bytes = 4 + 1 + chunk.data().length;
            int sectors = (bytes + SECTOR_BYTES - 1) / SECTOR_BYTES;
            if (sectors > MAX_CHUNK_SECTORS) {
                throw new IOException("Chunk " + entry.getKey() + " of " + file.getFileName() + " takes " + sectors
                        + " sectors, more than " + MAX_CHUNK_SECTORS);
            }
            DataOutputStream out = new DataOutputStream(body);
            out.writeInt(1 + chunk.data().length);
            out.writeByte(chunk.compression());
            out.write(chunk.data());
            out.write(new byte[sectors * SECTOR_BYTES - bytes]);
            out.flush();
            locations[entry.getKey()] = (sector << 8) | sectors;
            timestamps[entry.getKey()] = chunk.timestamp();
            sector += sectors;
        }
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream raw = Files.newOutputStream(temp);
             DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(raw))) {
            for (int location : locations) {
                out.writeInt(location);
            }
            for (int timestamp : timestamps) {
                out.writeInt(timestamp);
            }
            body.writeTo(out);
        }
        try {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** A chunk as it lies in the file: compression type, compressed bytes, save time. */
    private record StoredChunk(int compression, byte[] data, int timestamp) {
    }

    private static Map<Integer, StoredChunk> readAllStored(Path file) throws IOException {
        Map<Integer, StoredChunk> chunks = new LinkedHashMap<>();
        if (!Files.isRegularFile(file)) {
            return chunks;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            if (raf.length() < (long) HEADER_SECTORS * SECTOR_BYTES) {
                return chunks;
            }
            int[] locations = new int[CHUNKS_PER_REGION];
            int[] timestamps = new int[CHUNKS_PER_REGION];
            for (int i = 0; i < CHUNKS_PER_REGION; i++) {
                locations[i] = raf.readInt();
            }
            for (int i = 0; i < CHUNKS_PER_REGION; i++) {
                timestamps[i] = raf.readInt();
            }
            for (int i = 0; i < CHUNKS_PER_REGION; i++) {
                if (locations[i] != 0) {
                    StoredChunk chunk = readStored(raf, locations[i], timestamps[i]);
                    if (chunk != null) {
                        chunks.put(i, chunk);
                    }
                }
            }
        }
        return chunks;
    }

    private static StoredChunk readStored(RandomAccessFile raf, int location, int timestamp) throws IOException {
        long offset = (long) (location >>> 8) * SECTOR_BYTES;
        int sectors = location & 0xFF;
        if (offset < (long) HEADER_SECTORS * SECTOR_BYTES || sectors == 0 || offset + 5 > raf.length()) {
            return null;
        }
        raf.seek(offset);
        int length = raf.readInt();
        if (length <= 1 || length > sectors * SECTOR_BYTES - 4) {
            return null;
        }
        int compression = raf.readUnsignedByte();
        byte[] data = new byte[length - 1];
        raf.readFully(data);
        return new StoredChunk(compression, data, timestamp);
    }

    private static CompoundTag decode(StoredChunk chunk) throws IOException {
        InputStream base = new ByteArrayInputStream(chunk.data());
        InputStream in = switch (chunk.compression()) {
            case COMPRESSION_GZIP -> new GZIPInputStream(base);
            case COMPRESSION_ZLIB -> new InflaterInputStream(base);
            case COMPRESSION_NONE -> base;
            default -> throw new IOException("Unknown chunk compression " + chunk.compression());
        };
        try (DataInputStream data = new DataInputStream(new java.io.BufferedInputStream(in))) {
            return NbtIo.read(data);
        }
    }

    private static StoredChunk encode(CompoundTag tag, int timestamp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            NbtIo.write(tag, out);
        }
        return new StoredChunk(COMPRESSION_ZLIB, bytes.toByteArray(), timestamp);
    }
}
