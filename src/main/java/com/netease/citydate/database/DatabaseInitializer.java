/*
 * Copies two prebuilt SQLite files from raw resources into the database directory whenever the
 * version string saved in preferences under the database name differs from the one declared here.
 * initialize resolves the directory into dbDirectory, and the private helpers then join it with
 * file names, so it must run before them. For each database, the listed obsolete files are deleted
 * first. The resource is copied only if the target file is absent, and the version is saved only
 * when the file exists afterward, so a failed copy is attempted again on the next run.
 */
package com.netease.citydate.database;

import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.util.FileUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 数据库创建初始化
 *
 */
public class DatabaseInitializer {
	// 数据库名称
	public static String cityDateDbName = "db_citydate.db";
	/**
	 * Saved in preferences under the database file name; changing this string starts a new copy
	 * attempt on the next initialize.
	 */
	public static String cityDateDbVersion = "citydate1.0";
	public static int cityDateDbRawResId =  R.raw.citydate1;

	public static String imDbName = "db_im.db";
	public static String imDbVersion = "im1.0";
	public static int imDbRawResId =  R.raw.im1;

	// 需要删除的旧数据库文件
	public static String[] cityDateDbObsoleteFiles = new String[] {
	};
	public static String[] imDbObsoleteFiles = new String[] {
	};

	private static String dbDirectory;

	/**
	 * 初始化
	 */
	public static void initialize() {
		File externalFilesDir = Global.getDatabaseDir();
		if (externalFilesDir != null) {
			dbDirectory = externalFilesDir.getAbsolutePath();
		}

		upgradeDatabaseIfNeeded(cityDateDbName, cityDateDbVersion, cityDateDbObsoleteFiles, cityDateDbRawResId);

		// 拷贝IM数据库文件
		upgradeDatabaseIfNeeded(imDbName, imDbVersion, imDbObsoleteFiles, imDbRawResId);
	}

	private static void upgradeDatabaseIfNeeded(String dbName, String dbVersion, String[] obsoleteFiles, int dbResId) {
		// getRawString returns "" when nothing is saved, so a first run never matches and always
		// copies; the match ignores case.
		if (!dbVersion.equalsIgnoreCase(PreferenceData.getRawString(dbName))) {
			// 删除旧版本数据库
			deleteFiles(obsoleteFiles);

			// 拷贝数据库
			copyDatabase(dbName, dbResId);

			if (new File(dbDirectory + File.separator + dbName).exists()) {
				PreferenceData.saveRawString(dbName, dbVersion);
			}
		}
	}

	// 删除文件
	private static void deleteFiles(String[] filesToDelete) {
		if (filesToDelete == null || filesToDelete.length == 0) {
			return;
		}

		for (int index = 0; index < filesToDelete.length; index++) {
			String fileName = filesToDelete[index];

			String fileNameToDelete = dbDirectory + File.separator + fileName;

			FileUtil.deleteFile(fileNameToDelete);
		}
	}

	// 拷贝数据库文件
	private static void copyDatabase(String dbName, int dbResId) {
		String newDbFile = dbDirectory + File.separator + dbName;
		File newFile = new File(newDbFile);

		InputStream is = Global.context.getResources().openRawResource(dbResId);
		FileOutputStream fos = null;

		try {
			// An existing file is left as it is, so a version change replaces it only if the old
			// name is listed among the obsolete files.
			if (!newFile.exists()) {
				newFile.createNewFile();
				fos = new FileOutputStream(newFile);

				byte[] buffer = new byte[2048];
				int count = 0;

				// 开始复制db文件
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}

				fos.flush();
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("DBUtil.copyDatabase", dbName + "_" + e.toString());
			// Removes a partly written file, so the exists check in upgradeDatabaseIfNeeded does
			// not save the new version.
			newFile.delete();
		} finally{
			if(fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					// ignore
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}

		LogUtil.info("DBUtil.copyDatabase", "copyDatabase " + dbName + " success");
	}
}
