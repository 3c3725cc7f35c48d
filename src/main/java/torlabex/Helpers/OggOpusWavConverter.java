/*
 * Decodes an Ogg-wrapped Opus recording into a temporary 16-bit PCM WAV file at 48 kHz.
 * convertToWav reads the whole file, and extractPackets rebuilds packets from the Ogg page segment
 * tables. The OpusHead packet supplies the channel count and pre-skip, and the remaining audio
 * packets go through a Concentus OpusDecoder. Pre-skip samples are dropped, interleaved
 * little-endian samples are buffered, and buildWavFile prepends a 44-byte RIFF header. Audio
 * packets that arrive before any OpusHead are ignored because no decoder exists yet.
 */
package torlabex.Helpers;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class OggOpusWavConverter {
    /**
     * Used both for decoding and in the WAV header, so the samples are written at the rate they
     * were decoded at, with no resampling.
     */
    private static final int OPUS_SAMPLE_RATE = 48000;

    private OggOpusWavConverter() {
    }

    /**
     * Throws IllegalArgumentException when no packet is found or no sample survives decoding; the
     * returned file is removed when the JVM exits.
     */
    public static File convertToWav(File opusFile) throws Exception {
        byte[] oggBytes = Files.readAllBytes(opusFile.toPath());
        List<byte[]> packets = extractPackets(oggBytes);
        if (packets.isEmpty()) {
            throw new IllegalArgumentException("Fichier OGG vide");
        }

        int channels = 1;
        int preSkip = 0;
        ByteArrayOutputStream pcmBytes = new ByteArrayOutputStream();
        OpusDecoder decoder = null;
        int samplesToSkip = 0;

        for (byte[] packet : packets) {
            if (packet.length == 0) {
                continue;
            }

            if (startsWith(packet, "OpusHead")) {
                // Byte 9 holds the channel count, and a 0 or a missing byte becomes 1; bytes 10
                // and 11 hold the pre-skip, so bytes 0x38 0x01 give 312 samples.
                channels = Math.max(1, packet.length > 9 ? (packet[9] & 0xff) : 1);
                preSkip = packet.length > 11 ? readLittleEndian16(packet, 10) : 0;
                samplesToSkip = preSkip;
                // A later OpusHead replaces the decoder and restarts the pre-skip count.
                decoder = new OpusDecoder(OPUS_SAMPLE_RATE, channels);
                continue;
            }

            if (startsWith(packet, "OpusTags") || decoder == null) {
                continue;
            }

            // The count is per channel; a 20 ms packet gives 960, and the buffer below then holds
            // 960 × channels shorts.
            int frameSamples = OpusPacketInfo.getNumSamples(decoder, packet, 0, packet.length);
            if (frameSamples <= 0) {
                // Fall back to the longest Opus frame (120 ms)
                frameSamples = 120 * OPUS_SAMPLE_RATE / 1000;
            }

            short[] pcm = new short[frameSamples * channels];
            int decodedSamples = decoder.decode(packet, 0, packet.length, pcm, 0, frameSamples, false);
            // Drop the pre-skip samples announced in the OpusHead header
            int startSample = 0;
            // Skipping can span packets: with a pre-skip of 312 and 960-sample packets, the first
            // packet drops 312, writes 648 and leaves 0 to skip.
            if (samplesToSkip > 0) {
                int skipped = Math.min(samplesToSkip, decodedSamples);
                samplesToSkip -= skipped;
                startSample = skipped;
            }

            for (int sampleIndex = startSample; sampleIndex < decodedSamples; sampleIndex++) {
                // Samples are interleaved, so sample i of channel c sits at i × channels + c.
                int offset = sampleIndex * channels;
                for (int channel = 0; channel < channels; channel++) {
                    writeLittleEndian16(pcmBytes, pcm[offset + channel]);
                }
            }
        }

        if (pcmBytes.size() == 0) {
            throw new IllegalArgumentException("Aucun paquet Opus lisible");
        }

        File wavFile = File.createTempFile("dgstock-whatsapp-opus-", ".wav");
        wavFile.deleteOnExit();
        Files.write(wavFile.toPath(), buildWavFile(pcmBytes.toByteArray(), channels));
        return wavFile;
    }

    private static List<byte[]> extractPackets(byte[] oggBytes) {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream currentPacket = new ByteArrayOutputStream();
        int offset = 0;

        // An Ogg page header is 27 bytes, so scanning stops once a full header can no longer fit.
        while (offset + 27 <= oggBytes.length) {
            if (!isOggPageAt(oggBytes, offset)) {
                // Advancing one byte at a time resynchronises past stray bytes until the next
                // "OggS" capture pattern.
                offset++;
                continue;
            }

            // Byte 26 is the number of lacing values, and the segment table they form starts right
            // after the fixed header.
            int segmentCount = oggBytes[offset + 26] & 0xff;
            int segmentTableOffset = offset + 27;
            int payloadOffset = segmentTableOffset + segmentCount;
            if (payloadOffset > oggBytes.length) {
                break;
            }

            int cursor = payloadOffset;
            // A truncated segment ends extraction at once, keeping the packets already completed
            // and dropping the partial one.
            for (int index = 0; index < segmentCount; index++) {
                int segmentSize = oggBytes[segmentTableOffset + index] & 0xff;
                if (cursor + segmentSize > oggBytes.length) {
                    return packets;
                }
                currentPacket.write(oggBytes, cursor, segmentSize);
                cursor += segmentSize;

                // A segment shorter than 255 bytes ends the current packet
                if (segmentSize < 255) {
                    packets.add(currentPacket.toByteArray());
                    currentPacket.reset();
                }
            }

            // currentPacket is not reset between pages, so a packet whose last segment here is 255
            // bytes long continues on the next page.
            offset = cursor;
        }

        return packets;
    }

    private static byte[] buildWavFile(byte[] pcmBytes, int channels) {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        int dataSize = pcmBytes.length;
        // For stereo, 48000 × 2 × 2 gives 192000 bytes per second with a 4-byte block.
        int byteRate = OPUS_SAMPLE_RATE * channels * 2;
        int blockAlign = channels * 2;

        writeAscii(wav, "RIFF");
        // The RIFF size excludes the first 8 bytes: 36 header bytes follow it before the data.
        writeLittleEndian32(wav, 36 + dataSize);
        writeAscii(wav, "WAVE");
        writeAscii(wav, "fmt ");
        // A 16-byte fmt chunk with format tag 1 declares uncompressed PCM, and 16 below is the bit
        // depth.
        writeLittleEndian32(wav, 16);
        writeLittleEndian16(wav, 1);
        writeLittleEndian16(wav, channels);
        writeLittleEndian32(wav, OPUS_SAMPLE_RATE);
        writeLittleEndian32(wav, byteRate);
        writeLittleEndian16(wav, blockAlign);
        writeLittleEndian16(wav, 16);
        writeAscii(wav, "data");
        writeLittleEndian32(wav, dataSize);
        wav.write(pcmBytes, 0, pcmBytes.length);
        return wav.toByteArray();
    }

    /**
     * Callers check offset + 27 <= length first, so the four reads stay in range.
     */
    private static boolean isOggPageAt(byte[] data, int offset) {
        return data[offset] == 'O'
                && data[offset + 1] == 'g'
                && data[offset + 2] == 'g'
                && data[offset + 3] == 'S';
    }

    /**
     * Compares the ASCII tag byte by byte against the start of the packet.
     */
    private static boolean startsWith(byte[] data, String value) {
        if (data.length < value.length()) {
            return false;
        }
        for (int index = 0; index < value.length(); index++) {
            if (data[index] != (byte) value.charAt(index)) {
                return false;
            }
        }
        return true;
    }

    private static int readLittleEndian16(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    private static void writeAscii(ByteArrayOutputStream output, String value) {
        for (int index = 0; index < value.length(); index++) {
            output.write((byte) value.charAt(index));
        }
    }

    /**
     * Only the low 16 bits are written, so a short of -1 becomes 0xFF 0xFF.
     */
    private static void writeLittleEndian16(ByteArrayOutputStream output, int value) {
        output.write(value & 0xff);
        output.write((value >> 8) & 0xff);
    }

    private static void writeLittleEndian32(ByteArrayOutputStream output, int value) {
        output.write(value & 0xff);
        output.write((value >> 8) & 0xff);
        output.write((value >> 16) & 0xff);
        output.write((value >> 24) & 0xff);
    }
}
