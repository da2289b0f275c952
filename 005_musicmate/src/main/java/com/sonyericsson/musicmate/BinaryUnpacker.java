/*
 * Unpacks a package made of a text header, which lists file names and sizes, followed by the
 * files' bytes laid end to end. The files are written to a directory below a target path, on the
 * file system or through ResourceLoader when MusicMate.getInstance().rmsStorage is set.
 * startUnpack builds an instance, and run reads the header, splits it into entries, names and
 * sizes, then copies each byte slice after the header to its own file. A static status lets only
 * one unpack start at a time. Progress goes to a ResourceLoader listener as events, and the source
 * is deleted afterwards unless no header was found or extraction failed.
 */
package com.sonyericsson.musicmate;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class BinaryUnpacker implements Runnable {

	/**
	 * The data buffer to unpack if in byte array mode.
	 */
	private byte[] data;

	/**
	 * The path to the source.
	 */
	private String sourcePath;

	/**
	 * The path to the target directory.
	 */
	private String targetDir;

	/**
	 * Should the source be deleted after unpacking?
	 */
	private boolean deleteSource;

	/**
	 * Header from the unpacked data.
	 */
	private String header;

	/**
	 * Entries from the header.
	 */
	private String[] entries;
	
	/**
	 * Filenames from the entries.
	 */
	private String[] fileNames;
	
	/**
	 * File sizes from the entries.
	 */
	private int[] fileSizes;

	/**
	 * The fixed string used to mark start of package.
	 */
	private static final String[] packageMarkers = { "PhotoMate binary package", "Vitamin binary package" };
	
	/**
	 * The fixed string used to mark the end of the package header.
	 */
	private static final String dataMarker = "<-Binary data follows-> | ";
	
	/**
	 * Constants for the different loading modes.
	 */
	private static final int TO_RMS = 1;
	/**
	 * Mode that reads the package from the in-memory data buffer instead of from sourcePath.
	 */
	private static final int FROM_RMS_DIRECT = 4;
	
	/**
	 * The unpacker's current mode.
	 */
	private int mode = 0;
	
	/**
	 * Constant for idle/ready state.
	 */
	private static final int IDLE = 1;
	/**
	 * Constant for unpacking state.
	 */
	private static final int WORKING = 2;
	/**
	 * Constant for completed unpack.
	 */
	private static final int COMPLETE = 3;
	
	/**
	 * Shared by every instance. COMPLETE, set at the end of run, is not WORKING, so the next
	 * startUnpack call is accepted.
	 */
	private static int sStatus = IDLE;
	
	/**
	 * Receives every unpack event through fireEvent, which calls it directly, so it must be set
	 * before any file is extracted.
	 */
	private ResourceLoader listener;
	
	/**
	 * Counts only the entries actually written; skipped entries are not counted.
	 */
	private int filesDone;
	
	/**
	 * Holds the number of all entries, skipped ones included, and is a double so getProgress
	 * divides in floating point.
	 */
	private double fileTotal;
	
	/**
	 * With now true the unpack runs on the calling thread and blocks it; otherwise it runs on a
	 * new thread. Always unpacks in TO_RMS mode and deletes the source once it is unpacked.
	 */
	public static final void startUnpack(String resource, String targetDir, boolean now, ResourceLoader listener) {
		// The status is set to WORKING before the work starts, so a call made while an unpack runs
		// is ignored and only logs a message.
		if (sStatus != WORKING) {
			sStatus = WORKING;
			BinaryUnpacker unpacker = new BinaryUnpacker(resource, targetDir, BinaryUnpacker.TO_RMS, true);
			unpacker.listener = listener;
			if (now) {
				unpacker.run();
			} else {
				Thread thread = new Thread(unpacker);
				thread.start();
			}
		} else {
			System.out.println("Unpacker occupied. Ignoring call.");
		}
	}
	
	private BinaryUnpacker(String resource, String targetDir, int mode, boolean deleteAfter) {
		this.sourcePath = resource;
		this.deleteSource = deleteAfter;
		this.mode = mode;
		if (this.mode == BinaryUnpacker.TO_RMS) {
			String rmsDir = resource.substring(resource.lastIndexOf('/') + 1, resource.length());
			if (rmsDir.indexOf(".") != -1) {
				rmsDir = rmsDir.substring(0, rmsDir.indexOf("."));
			}
			this.targetDir = targetDir + rmsDir;
		}
	}


	public final void run() {
		Log.log("Unpacker - run()");

		if (mode == TO_RMS) {
			try {
				this.header = readHeader(this.sourcePath);
				// An empty header means no package marker was found or reading failed; the source
				// is then kept.
				if (!(this.header.length() == 0)) {
					this.entries = parseFileList(this.header);
					this.fileNames = parseNames(this.entries);
					this.fileSizes = parseSizes(this.entries);
					// The header's character count is used as the byte offset of the first file,
					// so the header text must decode one byte per character.
					extractFromPath(this.sourcePath, this.header.length(), this.fileSizes, this.fileNames);
				} else {
					this.deleteSource = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.deleteSource = false;
			}
		} else if (mode == FROM_RMS_DIRECT) {
			try {
				if (this.data != null) {
					this.header = extractHeader(this.data);
					if (!(this.header.length() == 0)) {
						this.entries = parseFileList(this.header);
						this.fileNames = parseNames(this.entries);
						this.fileSizes = parseSizes(this.entries);
						extractFiles(this.data, this.header.length(), this.fileSizes, this.fileNames);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The source is kept when no header was found or extraction failed.
		if (this.deleteSource) {
			ResourceLoader rl = ResourceLoader.getInstance();
			rl.delete(this.sourcePath);
		}
		Log.log("Unpacker done");
		// Resetting the mode makes a second run on the same instance do nothing but delete and
		// log.
		mode = 0;
		sStatus = COMPLETE;
		System.gc();
	}


	/**
	 * Reads the header part from the specified file.
	 * The method automatically selects the type of read depending on current store mode.
	 * 
	 * @param path - Path to the file which header is to be read.
	 * @return - The header as string.
	 */
	private String readHeader(String path) {
		String header = "";
		if (MusicMate.getInstance().rmsStorage) {
			header = BinaryUnpacker.readHeaderFromStore(path);
		} else {
			header = BinaryUnpacker.readHeaderFromFile(path);
		}
		return header;
	}
	
	/**
	 * Reads the header from the file as a file.
	 */
	private static String readHeaderFromFile(String path) {
		String header = "";
		InputStream is = null;
		try {
			byte[] buffer = new byte[1024];
			// Closing the connection right after opening the stream leaves the stream usable; the
			// finally block closes it.
			FileConnection fc = (FileConnection) Connector.open(path);
			is = fc.openInputStream();
			fc.close();
			int read = is.read(buffer);
			// Math.max turns a read of -1 on an empty file into an empty string, which holds no
			// marker and yields an empty header.
			String testString = new String(buffer, 0, Math.max(read, 0));
			boolean isPackage = false;
			for (int i = 0; i < packageMarkers.length; i++) {
				if (testString.indexOf(packageMarkers[i]) != -1) {
					isPackage = true;
					break;
				}
			}

			// A package marker must appear within the first 1024 bytes, or the empty header is
			// returned.
			if (isPackage) {
				header += testString;
				// The header is cut just after the data marker, marker included, so its length is
				// the position where file data begins.
				if (header.indexOf(BinaryUnpacker.dataMarker) != -1) {
					header = header.substring(0, header.indexOf(BinaryUnpacker.dataMarker)
							+ BinaryUnpacker.dataMarker.length());
				}
				else {
					// More 1024-byte chunks are appended until the marker shows up or the stream
					// ends. At the end of the stream without a marker, all the text read is
					// returned uncut.
					while (read != -1) {
						read = is.read(buffer);
						if (read == -1) {
							break;
						}
						testString = new String(buffer, 0, read);
						header += testString;
						if (header.indexOf(BinaryUnpacker.dataMarker) != -1) {
							header = header.substring(0, header.indexOf(BinaryUnpacker.dataMarker)
									+ BinaryUnpacker.dataMarker.length());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return header;
	}
	
	/**
	 * Reads the header as a byte buffer from RMS.
	 *
	 * @return - The header of the file as a String.
	 */
	private static String readHeaderFromStore(String path) {
		String header = "";
		// Chunk size for the search loop. It shrinks to the remaining byte count when fewer than
		// 1024 bytes are left.
		int length = 1024;
		ResourceLoader rl = ResourceLoader.getInstance();
		byte[] source = new byte[0];
		try {
			// The whole record is loaded at once; if that fails, source stays empty and the method
			// returns an empty header.
			source = rl.read(path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		byte[] buffer = new byte[1024];
		int bufferIndex = 0;
		try {
			for (int i = 0; i < buffer.length && bufferIndex < source.length; i++, bufferIndex++) {
				// A source shorter than 1024 bytes fills only part of the buffer.
				buffer[i] = source[bufferIndex];
			}
			String testString = new String(buffer, 0, bufferIndex);
			boolean isPackage = false;
			for (int i = 0; i < packageMarkers.length; i++) {
				if (testString.indexOf(packageMarkers[i]) != -1) {
					isPackage = true;
					break;
				}
			}
			if (isPackage) {
				header += testString;
				boolean loopSearch = true;
				String source1 = null;
				// With the marker inside the first chunk, that chunk is the text the header is cut
				// from.
				if (header.indexOf(BinaryUnpacker.dataMarker) != -1) {
					loopSearch = false;
					source1 = header;
				}
				while (loopSearch) {
					if (bufferIndex < source.length) {
						if ((source.length - bufferIndex) >= length) {
							for (int i = 0; i < length; i++) {
								buffer[i] = source[bufferIndex + i];
							}
							bufferIndex += length;
							testString = new String(buffer);
							header += testString;
							// Once more chunks are needed, the header is cut from the whole
							// decoded source, at the marker position found in the accumulated
							// chunks.
							source1 = new String(source);
							if (header.indexOf(BinaryUnpacker.dataMarker) != -1) {
								loopSearch = false;
							}
						} else {
							// Last chunk is shorter than the buffer.
							length = source.length - bufferIndex;
						}
					} else {
						// The source is exhausted without a marker, and the header keeps all the
						// text gathered.
						break;
					}
				}
				if (header.indexOf(BinaryUnpacker.dataMarker) != -1) {
					header = source1.substring(0, header.indexOf(BinaryUnpacker.dataMarker) + BinaryUnpacker.dataMarker.length());
				}
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return header;
	}

	/**
	 * Unlike the file and store readers, this returns an empty header when the data marker is
	 * missing, even if a package marker is present.
	 */
	private static String extractHeader(byte[] data) {
		String header = "";
		String testString = new String(data);
		boolean isPackage = false;
		for (int i = 0; i < packageMarkers.length; i++) {
			if (testString.indexOf(packageMarkers[i]) != -1) {
				isPackage = true;
				break;
			}
		}
		if (isPackage) {
			if (testString.indexOf(BinaryUnpacker.dataMarker) != -1) {
				header = testString.substring(0, testString.indexOf(BinaryUnpacker.dataMarker)
						+ BinaryUnpacker.dataMarker.length());
			}
		}
		return header;
	}

	private static String[] parseFileList(String header) {
		// Without the file-information marker, indexOf gives -1 and substring throws. run catches
		// that and keeps the source.
		String fileInfo = header.substring(header.indexOf("<-File information follows-> | "), header.length());
		String[] splits = StringUtil.split(fileInfo, "Filename: ");
		// The first split is the text before the first file entry.
		String[] preScript = new String[splits.length - 1];
		for (int i = 1; i < splits.length; i++) {
			preScript[i - 1] = splits[i];
		}
		return preScript;
	}
	
	private static String[] parseNames(String[] entries) {
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] splits = StringUtil.split(entries[i], ",");
			// The name is the entry's text before its first comma, trimmed; for "a.mp3, Size: 120
			// | " that is "a.mp3". A name holding a comma would be cut short.
			names[i] = (splits[0]).trim();
		}
		return names;
	}
	
	private static int[] parseSizes(String[] entries) {
		int[] sizes = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] splits = StringUtil.split(entries[i], ",");
			String sizeTrim = splits[1].trim();
			// Trace for "a.mp3, Size: 120 | ": the second comma part trims to "Size: 120 |", the
			// text after "Size: " is "120 |", and the text before " |" is "120", which parses to
			// 120. A missing " |" or a non-numeric size throws.
			sizeTrim = sizeTrim.substring(sizeTrim.indexOf("Size: ") + "Size: ".length());
			sizeTrim = sizeTrim.substring(0, sizeTrim.indexOf(" |"));
			sizeTrim = sizeTrim.trim();
			sizes[i] = Integer.parseInt(sizeTrim);
		}
		return sizes;
	}
	
	private void extractFiles(byte [] rawData, int offset, int[] fileSizes, String[] fileNames) {
		// Resetting the count keeps getProgress at zero until the first file is written.
		this.filesDone = 0;
		if (MusicMate.getInstance().rmsStorage) {
			storeFilesFromBytes(rawData, offset, fileSizes, fileNames);
		} else {
			writeFilesFromBytes(rawData, offset, fileSizes, fileNames);
		}
	}
	
	private void writeFilesFromBytes(byte [] rawData, int offset, int[] fileSizes, String[] fileNames) {
		FileConnection target;
		try {
			// The target must be a directory. A plain file with that name is deleted and replaced
			// by a new directory.
			target = (FileConnection) Connector.open(this.targetDir);
			if (target.exists()) {
				if (!target.isDirectory()) {
					target.delete();
					target.mkdir();
				}
			} else {
				target.mkdir();
			}
			target.close();
	
			int start = offset;
			int length;
	
			this.fileTotal = fileNames.length;
			
			for (int i = 0; i < fileNames.length; i++) {
				String fullName = this.targetDir + "/" + fileNames[i];
				length = fileSizes[i];
				byte[] dataBuffer = new byte[length];
				// The slice is copied before the name check so that a skipped entry still advances
				// start past its bytes. Later files would be read from the wrong offset otherwise.
				for (int k = 0; k < fileSizes[i]; k++, start++) {
					dataBuffer[k] = rawData[start];
				}
				// Names that are absolute or hold a ".." segment are not written.
				if (!isEntryNameInside(fileNames[i])) {
					continue;
				}
				FileConnection target2 = (FileConnection) Connector.open(fullName);
				// An existing file is deleted and recreated, so its old contents are fully
				// replaced.
				if (target2.exists()) {
					target2.delete();
				}
				target2.create();
				OutputStream os = target2.openOutputStream();
				target2.close();
				os.write(dataBuffer);
				os.close();
				this.filesDone++;
				this.fireEvent("UnpackUpdate");
			}
			// A size running past the end of the data throws inside the loop, so later files are
			// not written and this event is not sent.
			this.fireEvent("UnpackFinished");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}
	
	private void storeFilesFromBytes(byte [] rawData, int offset, int[] fileSizes, String[] fileNames) {
		int start = offset;
		int length;
		
		this.fileTotal = fileNames.length;
		
		for (int i = 0; i < fileNames.length; i++) {
			String fullName = this.targetDir + "/" + fileNames[i];
			length = fileSizes[i];
			byte[] dataBuffer = new byte[length];
			for (int k = 0; k < fileSizes[i]; k++, start++) {
				dataBuffer[k] = rawData[start];
			}
			if (!isEntryNameInside(fileNames[i])) {
				continue;
			}
			ResourceLoader rl = ResourceLoader.getInstance();
			// Exceptions here are not caught in this method and reach the catch in run.
			rl.write(fullName, dataBuffer, true);
			this.filesDone++;
			this.fireEvent("UnpackUpdate");
		}
		this.fireEvent("UnpackFinished");
	}

	
	private void extractFromPath(String source, int offset, int[] fileSizes, String[] fileNames) {
		this.filesDone = 0;
		if (MusicMate.getInstance().rmsStorage) {
			storeFilesFromPath(source, offset, fileSizes, fileNames);
		} else {
			writeFilesFromPath(source, offset, fileSizes, fileNames);
		}
	}
	
	
	private void writeFilesFromPath(String source, int offset, int[] fileSizes, String[] fileNames) {
		ResourceLoader rl = ResourceLoader.getInstance();
		byte[] whole = new byte[0];
		try {
			// If the source can't be read, nothing is written and deleteSource is cleared so the
			// source is kept.
			whole = rl.read(source);
		} catch (Exception e) {
			e.printStackTrace();
			this.deleteSource = false;
			return;
		}
		FileConnection target;
		try {
			target = (FileConnection) Connector.open(this.targetDir);
			if (target.exists()) {
				if (!target.isDirectory()) {
					target.delete();
					target.mkdir();
				}
			} else {
				target.mkdir();
			}
			target.close();
	
			int start = offset;
			int length;
	
			this.fileTotal = fileNames.length;
			
			for (int i = 0; i < fileNames.length; i++) {
				String fullName = this.targetDir + "/" + fileNames[i];
				length = fileSizes[i];
				byte[] dataBuffer = new byte[length];
				for (int k = 0; k < fileSizes[i]; k++, start++) {
					dataBuffer[k] = whole[start];
				}
				if (!isEntryNameInside(fileNames[i])) {
					continue;
				}
				FileConnection target2 = (FileConnection) Connector.open(fullName);
				if (target2.exists()) {
					target2.delete();
				}
				target2.create();
				OutputStream os = target2.openOutputStream();
				target2.close();
				try {
					os.write(dataBuffer);
				} finally {
					os.close();
				}
				this.filesDone++;
				this.fireEvent("UnpackUpdate");
			}
			this.fireEvent("UnpackFinished");
		} catch (Exception e) {
			e.printStackTrace();
			this.deleteSource = false;
		}
		System.gc();
	}
	
	
	private void storeFilesFromPath(String source, int offset, int[] fileSizes, String[] fileNames) {
		ResourceLoader rl = ResourceLoader.getInstance();
		byte[] whole = new byte[0];
		try {
			// A failed read leaves whole empty. The first entry with a non-zero size then throws
			// while copying, and run keeps the source.
			whole = rl.read(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int start = offset;
		int length;
		
		this.fileTotal = fileNames.length;
		
		for (int i = 0; i < fileNames.length; i++) {
			String fullName = this.targetDir + "/" + fileNames[i];
			length = fileSizes[i];
			byte[] dataBuffer = new byte[length];
			for (int k = 0; k < fileSizes[i]; k++, start++) {
				dataBuffer[k] = whole[start];
			}
			if (!isEntryNameInside(fileNames[i])) {
				continue;
			}
			// The listener gets UnpackUpdate both before the write and again after filesDone is
			// incremented.
			fireEvent("UnpackUpdate");
			rl.write(fullName, dataBuffer, true);
			this.filesDone++;
			this.fireEvent("UnpackUpdate");
		}
		this.fireEvent("UnpackFinished");
		System.gc();
	}
	
	private void fireEvent(String message) {
		this.listener.handleUnpackEvent(this, message);
	}
	
	/**
	 * Checks that an entry name stays below the target directory.
	 */
	private static boolean isEntryNameInside(String name) {
		// Empty names and names starting with a slash or backslash are rejected.
		if (name.length() == 0 || name.charAt(0) == '/' || name.charAt(0) == '\\') {
			return false;
		}
		int segStart = 0;
		// The loop runs one step past the end so the last segment is checked too. "a/b.mp3"
		// passes, "a\\..\\x" fails, and "a..b" passes because its only segment is not exactly
		// "..".
		for (int i = 0; i <= name.length(); i++) {
			if (i == name.length() || name.charAt(i) == '/' || name.charAt(i) == '\\') {
				if (name.substring(segStart, i).equals("..")) {
					return false;
				}
				segStart = i + 1;
			}
		}
		return true;
	}
	
	/**
	 * Fraction of the files unpacked so far.
	 */
	public final double getProgress() {
		// With 2 of 4 files done this gives 0.5. Before any extraction, fileTotal is 0.0 and the
		// result is NaN. Skipped entries keep the value below 1.0.
		return filesDone / fileTotal;
	}
}
