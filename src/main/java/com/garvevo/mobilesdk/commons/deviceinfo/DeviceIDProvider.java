package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.garvevo.mobilesdk.commons.crypto.CryptoException;
import com.garvevo.mobilesdk.commons.crypto.CryptoService;
import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * The DeviceIDProvider is an utility class to operate on device id files.
 * 
 *
 */
public class DeviceIDProvider {

	/**
	 * Device information folder name, used in internal and external storage
	 */
	private static final String DEVICE_INFORMATION_FOLDER = "/deviceInformation/";

	/**
	 * File name for device information files
	 */
	private static final String DEVICE_INFORMATION_FILE = "device.id";

	/**
	 * Logger
	 */
	private static final SDKLogger LOGGER =SDKLogger
			.getInstance(DeviceIDProvider.class);

	/**
	 * The context is needed to access the android id and the application data directory.
	 */
	private Context context;

	/**
	 * The device id field
	 */
	private static String deviceId = null;

	/**
	 * Key handed to the shared CryptoService each time a provider is built.
	 */
	private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";

	/**
	 * Default constructor. Sets the context and crypto key.
	 * 
	 * @param context
	 *            the context
	 */
	public DeviceIDProvider(Context context) {
		this.context = context;
		// Set on the shared CryptoService instance, so it is in place before readDeviceId or
		// writeDeviceId runs on this provider.
		CryptoService.getInstance().setKey(CRYPTO_KEY);
	}

	/**
	 * Returns the cached or a newly retreived device id.
	 * 
	 * @return the device id
	 */
	public String getDeviceId() {
		// Cached in a static field, so the first id found is reused by every instance in the
		// process. A null result is looked up again on the next call.
		if (deviceId == null) {
			deviceId = getSecureAndroidID();
		}
		return deviceId;
	}

	/**
	 * Returns the android ID of the device
	 * 
	 * @return the device ID
	 */
	private String getSecureAndroidID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the file that references the device ID external.
	 * 
	 * @return device ID external file.
	 */
	public File getExternalStorageFile() {
		String deviceIdExtPath = getExternalDirectoryPath();

		// Plain concatenation. The folder constant carries both slashes, giving
		// "<external>/deviceInformation/device.id".
		return new File(deviceIdExtPath + DEVICE_INFORMATION_FILE);
	}

	/**
	 * Returns the directory path.
	 * Consist of the external storage directory and the DEVICE_INFORMATION_FOLDER.
	 * 
	 * @return external directory path
	 */
	public String getExternalDirectoryPath() {
		return Environment
				.getExternalStorageDirectory()
				+ DEVICE_INFORMATION_FOLDER;
	}

	/**
	 * Returns the file that references the device ID internal.
	 * 
	 * @return device ID internal file.
	 * @throws PackageManager.NameNotFoundException
	 *             if the package of the application could not be found
	 */
	public File getInternalStorageFile() throws PackageManager.NameNotFoundException 
	{
		String internalDirectoryPath = getInternalDirectoryPath();
		return new File(internalDirectoryPath + DEVICE_INFORMATION_FILE);
	}
	
	/**
	 * Returns the directory path.
	 * Consist of the application directory and the DEVICE_INFORMATION_FOLDER.
	 * 
	 * @return internal directory path and name
	 * @throws PackageManager.NameNotFoundException
	 *             if the package of the application could not be found
	 */
	public String getInternalDirectoryPath() throws PackageManager.NameNotFoundException 
	{
		// Flags 0: only applicationInfo is needed. Throws NameNotFoundException if the package
		// cannot be resolved.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		
		// The folder constant supplies the separator after dataDir and the one before the file
		// name.
		return packageInfo.applicationInfo.dataDir + DEVICE_INFORMATION_FOLDER;
	}

	/**
	 * Reads the device id out of the file
	 * 
	 * @param file
	 *            The file to read the device id from.
	 * @return The device id or null if the file could not be read or the file
	 *         does not exist.
	 */
	public String readDeviceId(File file) {
		if (file.exists()) {
			BufferedInputStream buf = null;
			try {
				buf = new BufferedInputStream(new FileInputStream(file));
				// The whole file goes into one buffer sized to its length, cast to int.
				int size = (int) file.length();
				byte[] b = new byte[size];
				buf.read(b);
	
				// Decrypted bytes become a String in the platform default charset.
				String idstr = new String(CryptoService.getInstance().decrypt(b));
				// An empty plaintext counts as no id; otherwise surrounding whitespace is trimmed.
				if (idstr == null || idstr.equals("")) {
					return null;
				} else {
					return idstr.trim();
				}
			} catch (FileNotFoundException e) {
				LOGGER.e("The device id could not be found.", e);
			} catch (IOException e) {
				LOGGER.e("The device id could not be read.", e);
			} catch (CryptoException e) {
				LOGGER.e("Cannot decrypt the data.", e);
			} finally {
				IOUtils.closeQuietly(buf);
			}
		}
		// Reached when the file is absent or any read or decrypt step failed.
		return null;
	}

	/**
	 * Writes the device id to a file specified by the parameter. Creates the
	 * directory if it does not exist.
	 * @param file the file to write the id to
	 * @param deviceId the id that is written to the file
	 * @param directoryPath a string representing the path to the directory
	 * @throws IOException if the data could not be written to the file
	 * @throws NoSuchAlgorithmException if the algorithm used for encryption is not supported
	 * @throws CryptoException if the data could not be encrypted
	 * 
	 */
	public void writeDeviceId(File file, String deviceId, String directoryPath)
			throws NoSuchAlgorithmException, IOException, CryptoException {
		// delete old files
		if (file.exists()) {
			// An existing file is deleted before the new one is written.
			file.delete();
		}

		File directory = new File(directoryPath);

		// Creates missing folders. If the folder still does not exist, the stream below throws
		// FileNotFoundException, which is an IOException.
		directory.mkdirs();

		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Written encrypted, in the form readDeviceId decrypts.
			fos.write(CryptoService.getInstance().encrypt(deviceId));
		} finally {
			fos.close();
		}
	}

}
