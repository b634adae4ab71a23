/*
 * File helpers that copy an asset to a path, turn an XOR-encoded file into a readable temporary
 * file, and extract a zip archive. The decode step reuses UtilAppBase.Decode and writes into the
 * directory returned by UtilSowordsBase.getSowordsSoundDir(). unZip checks every entry against the
 * target directory with isInsideDir before it writes anything for that entry.
 */
package com.evderia.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件处理
 */
public class UtilFileBase {
	/// 拷贝Assets文件
	public static boolean CopyAssetToSDCard(Context context, String asset, String fileName, boolean cover) {
		try {
			InputStream myInput;
			AssetManager assetManager = context.getAssets();
			// 打开asset文件作为输入流
			myInput = assetManager.open(asset);

			//检查文件是否存在
			File destFile = new File(fileName);
			// When cover is false, an existing destination is left untouched and the method still
			// returns true. The asset is opened before this check, so a missing asset returns
			// false in either case.
			if (cover || !destFile.exists()) {
				// 输出流
				OutputStream myOutput = new FileOutputStream(fileName);
				// 将asset中的内容写入到目标文件
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// 关闭流
				myOutput.flush();
				myOutput.close();
			}
			myInput.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/// 解码加密文件到临时文件，并返回其输入流
	public static FileInputStream GetFISFromEncodeFile(String fileName) throws IOException {
		File file = new File(fileName);
		FileInputStream fis = new FileInputStream(file);

		// Uses available() as the size of the local file and fills the buffer with a single
		// read(). The decoded bytes always go to the same temp.mp3 path, replacing any earlier
		// one.
		byte[] buffer = new byte[fis.available()];
		fis.read(buffer);
		fis.close();

		String newFileName = UtilSowordsBase.getSowordsSoundDir() + "/temp.mp3";
		FileOutputStream fos = new FileOutputStream(newFileName);
		UtilAppBase.Decode(buffer);
		fos.write(buffer);
		fos.close();

		return new FileInputStream(newFileName);
	}

	/**
	 * 
	 * 功能：解压缩文件到SD卡
	 * @param zipFile：zip文件名
	 * @param targetDir：解压后存放的目标路径
	 * @return 是否解压成功
	 * 
	 */
	public static boolean unZip(String zipFile, String targetDir) {
		boolean ret = false;
		int BUFFER = 4096; //这里缓冲区我们使用4KB，
		String strEntry; //保存每个zip的条目名称
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; //每个zip条目的实例
			File baseDir = new File(targetDir).getCanonicalFile();

			while ((entry = zis.getNextEntry()) != null) {

				int count;
				byte data[] = new byte[BUFFER];
				strEntry = entry.getName();
				// The path is built by plain concatenation, so targetDir must end with a
				// separator; for example, "/sd/dict/" plus "a/b.txt" gives "/sd/dict/a/b.txt".
				File entryFile = new File(targetDir + strEntry);
				// An entry such as "../x" that resolves outside baseDir throws, which ends
				// extraction and returns false; entries written before it remain on disk.
				if (!isInsideDir(baseDir, entryFile)) {
					throw new IOException("Zip entry outside target directory: " + strEntry);
				}
				if (!entry.isDirectory()) //是文件
				{
					// Parent folders are created here because a file entry can come before its
					// directory entry, or without one.
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(entryFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
					// zis.read returns -1 at the end of the current entry, not the whole archive,
					// so each pass of this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} else { //是目录
					if (!entryFile.exists()) {
						entryFile.mkdirs();
					}
				}
			}
			zis.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * baseDir is already canonical, so only file is resolved here. Adding the separator keeps a
	 * sibling such as "/sd/dict2" from passing as inside "/sd/dict".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
