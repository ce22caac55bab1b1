/*
 * Builds an Azure Blob Storage client that signs in with a client secret, then downloads Excel
 * workbooks from a container folder into a local directory. getBlobServiceClient comes first, and
 * its client is passed to either download method. One download method lists a folder and matches
 * workbooks by base name; the other fetches a single named blob. Both keep the target inside
 * localPath through checkInsideFolder and log start and end entries to log4j and to the caller's
 * logfile. Both return a readable summary rather than throwing on storage errors.
 */
package com.quarazo.cfx.connectors.upload.datadictionary;

import com.azure.core.http.rest.PagedIterable;
import com.azure.identity.ClientSecretCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ADLSConnectionUtil
{
		private static final Logger logger = Logger.getLogger(ADLSConnectionUtil.class);
		/**
		 * Shared by every method: before each log entry this calendar is set to the current time
		 * and formatted with the pattern below.
		 */
		public static Calendar cal = Calendar.getInstance();
		public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public static BlobServiceClient getBlobServiceClient(String accountName, String clientId, String ClientSecret, String tenantID, StringBuffer logfile)
		{
			cal.setTimeInMillis(System.currentTimeMillis());
			logger.info("Method_Name :: getDataLakeServiceClient :: Starting Time :" + formatter.format(cal.getTime()));
			logfile.append("Method_Name :: getDataLakeServiceClient :: Starting Time :").append(formatter.format(cal.getTime())).append("\n");
			String endpoint = "https://" + accountName + ".blob.core.windows.net";
			ClientSecretCredential clientSecretCredential = new ClientSecretCredentialBuilder().clientId(clientId).clientSecret(ClientSecret).tenantId(tenantID).build();
			BlobServiceClientBuilder blobClient = new BlobServiceClientBuilder();
			cal.setTimeInMillis(System.currentTimeMillis());
			logger.info("Method_Name :: getDataLakeServiceClient :: End Time :" + formatter.format(cal.getTime()));
			logfile.append("Method_Name :: getDataLakeServiceClient :: End Time :").append(formatter.format(cal.getTime())).append("\n");
			return blobClient.credential(clientSecretCredential).endpoint(endpoint).buildClient();
		}

		/**
		 * Lists only blobs directly under parentFolder, because listBlobsByHierarchy uses "/" as
		 * delimiter and does not descend into subfolders. Each workbook whose base name equals
		 * xlsxFileName, ignoring case, is saved as localPath/xlsxFileName.xlsx. Returns the
		 * download messages, or an empty string when nothing matched or an error was caught.
		 */
		public static String DownloadFilesFromADLS(BlobServiceClient blobServiceClient, String xlsxFileName, String fileSystemName, String parentFolder, String localPath, StringBuffer logfile) throws FileNotFoundException, IOException
		{
			cal.setTimeInMillis(System.currentTimeMillis());
			logger.info("Method_Name :: DownloadFilesFromADLS :: Starting Time :" + formatter.format(cal.getTime()));
			logfile.append("Method_Name :: DownloadFilesFromADLS :: Starting Time :" + formatter.format(cal.getTime())).append("\n");
			StringBuffer sb = new StringBuffer();
			LocalDateTime startTimestamp = new Timestamp(System.currentTimeMillis()).toLocalDateTime();
			long start = System.nanoTime();
			StringBuffer blobFolder = new StringBuffer();
			// An empty folder lists the container root, while "in" becomes the prefix "in/". With
			// that prefix only names inside the folder match, not siblings such as "input".
			if (!parentFolder.isEmpty())
			{
				blobFolder.append(parentFolder);
				blobFolder.append("/");
			}
			String adlsFileNameWithOutExt;
			String fileName;
			String filePath;
			String totalTime;
			Duration executionTime;
			String oldBlobName = null;
			File file;
			OutputStream targetStream = null;
			BlobContainerClient blobContainerClient;
			try
			{
				blobContainerClient = blobServiceClient.getBlobContainerClient(fileSystemName);
				PagedIterable<BlobItem> listBlobs = blobContainerClient.listBlobsByHierarchy(blobFolder.toString());
				if (listBlobs != null)
				{
					for (BlobItem blobItem : listBlobs)
					{
						oldBlobName = blobItem.getName();
						if (!oldBlobName.contains("/Archive/") && (oldBlobName != null && oldBlobName.contains(".xlsx")))
						{
							String[] blobPathParts = oldBlobName.split("/");
							// Keeps the text before the first dot of the last path segment, e.g.
							// "in/Sales.v2.xlsx" gives "Sales", so several blobs can map to one
							// name.
							adlsFileNameWithOutExt = blobPathParts[blobPathParts.length - 1].split("\\.")[0];
							if (xlsxFileName.equalsIgnoreCase(adlsFileNameWithOutExt))
							{
								BlobClient blobClient = blobContainerClient.getBlobClient(oldBlobName);
								// Every match writes the same local file, so the last blob listed
								// overwrites earlier ones while each still adds its own message to
								// sb.
								fileName = xlsxFileName + ".xlsx";
								filePath = localPath + File.separator + fileName;
								file = new File(filePath);
								// Checked before the stream is opened so no file is created
								// outside localPath.
								checkInsideFolder(localPath, file);
								targetStream = new FileOutputStream(file);
								blobClient.downloadStream(targetStream);
								targetStream.close();
								LocalDateTime endTimestamp = new Timestamp(System.currentTimeMillis()).toLocalDateTime();
								executionTime = Duration.between(startTimestamp, endTimestamp);
								// Splits the elapsed time into whole hours, leftover minutes and
								// leftover seconds. For example, 3725 seconds gives 1 hour,
								// 62-60=2 minutes and 3725-62*60=5 seconds, shown as "1H:2M:5S".
								totalTime = executionTime.toHours() + "H:" + (executionTime.toMinutes() - (executionTime.toHours() * 60)) + "M:" + (executionTime.getSeconds() - (executionTime.toMinutes() * 60)) + "S";
								sb.append("File ").append(fileName).append(" downloaded From ADLS at local").append("\n");
								sb.append("Downloading Time : ").append(totalTime);
							}
						}
					}
				}
			} catch (Exception ex)
			{
				// Errors are logged with their stack trace and swallowed, so the caller sees only
				// a partial or empty summary.
				StringWriter exception = new StringWriter();
				ex.printStackTrace(new PrintWriter(exception));
				logger.error(exception.toString() + " " + ex.getMessage());
				logfile.append(exception.toString() + " " + ex.getMessage()).append("\n");
			} finally
			{
				if (targetStream != null)
				{
					targetStream.close();
				}
			}
			long end = System.nanoTime();
			// Truncates to whole seconds, so 1.9 seconds is logged as 1.
			long executionTimeinSec = TimeUnit.SECONDS.convert(end - start, TimeUnit.NANOSECONDS);
			logger.info("Method_Name::DownloadFilesFromADLS :END: Time taking for downloading the xlsx files to local :: " + executionTimeinSec);
			logfile.append("Method_Name::DownloadFilesFromADLS :END: Time taking for downloading the xlsx files to local :: " + executionTimeinSec).append("\n");
			return sb.toString();
		}

		/**
		 * Here xlsxFileName is the exact blob name, including any extension, joined to the folder
		 * prefix without listing. It is saved under the same name in localPath. When the blob is
		 * missing, the returned text names the account, container and directory that were
		 * searched.
		 */
		public static String DownloadFileFromADLS(BlobServiceClient blobServiceClient, String xlsxFileName, String fileSystemName, String parentFolder, String localPath, StringBuffer logfile) throws FileNotFoundException, IOException
		{
			cal.setTimeInMillis(System.currentTimeMillis());
			logger.info("Method_Name :: DownloadFilesFromADLS :: Starting Time :" + formatter.format(cal.getTime()));
			logfile.append("Method_Name :: DownloadFilesFromADLS :: Starting Time :").append(formatter.format(cal.getTime())).append("\n");
			StringBuffer sb = new StringBuffer();
			LocalDateTime startTimestamp = new Timestamp(System.currentTimeMillis()).toLocalDateTime();
			long start = System.nanoTime();
			StringBuffer blobFolder = new StringBuffer();
			if (!parentFolder.isEmpty())
			{
				blobFolder.append(parentFolder);
				blobFolder.append("/");
			}
			String totalTime;
			Duration executionTime;
			OutputStream targetStream = null;
			BlobContainerClient blobContainerClient;
			try
			{
				blobContainerClient = blobServiceClient.getBlobContainerClient(fileSystemName);
				boolean exists = blobContainerClient.getBlobClient(blobFolder.toString() + xlsxFileName).exists();
				if (exists)
				{
					BlobClient blobClient = blobContainerClient.getBlobClient(blobFolder.toString() + xlsxFileName);
					String localFilePath = localPath + File.separator + xlsxFileName;
					localFilePath.replace(":", ";");
					File file = new File(localFilePath);
					checkInsideFolder(localPath, file);
					targetStream = new FileOutputStream(file);
					blobClient.downloadStream(targetStream);
					LocalDateTime endTimestamp = new Timestamp(System.currentTimeMillis()).toLocalDateTime();
					executionTime = Duration.between(startTimestamp, endTimestamp);
					totalTime = executionTime.toHours() + "H:" + (executionTime.toMinutes() - (executionTime.toHours() * 60)) + "M:" + (executionTime.getSeconds() - (executionTime.toMinutes() * 60)) + "S";
					sb.append("File ").append(xlsxFileName).append(" downloaded From ADLS at local").append("\n");
					sb.append("Downloading Time : ").append(totalTime);
				}
				else
				{
					sb.append(xlsxFileName).append(" File doesnt exist From ADLS").append("\n");
					sb.append("Storage Account : ").append(blobContainerClient.getAccountName());
					sb.append(" || ");
					sb.append("Container : ").append(fileSystemName);
					sb.append(" || ");
					sb.append("Directory : ").append(parentFolder).append("\n");
					System.out.println(xlsxFileName + " File doesnt exist");
				}
			} catch (Exception ex)
			{
				StringWriter exception = new StringWriter();
				ex.printStackTrace(new PrintWriter(exception));
				logger.error(exception.toString() + " " + ex.getMessage());
				logfile.append(exception.toString()).append(" ").append(ex.getMessage()).append("\n");
			} finally
			{
				if (targetStream != null)
				{
					targetStream.close();
				}
			}
			long end = System.nanoTime();
			long executionTimeinSec = TimeUnit.SECONDS.convert(end - start, TimeUnit.NANOSECONDS);
			logger.info("Method_Name::DownloadFilesFromADLS :END: Time taking for downloading the xlsx files to local :: " + executionTimeinSec);
			logfile.append("Method_Name::DownloadFilesFromADLS :END: Time taking for downloading the xlsx files to local :: ").append(executionTimeinSec).append("\n");
			return sb.toString();
		}

		/**
		 * Resolves both paths canonically, which removes ".." segments and follows links, then
		 * compares whole path components. For base /data/out, "/data/out/../x.xlsx" becomes
		 * /data/x.xlsx and is rejected, and so is /data/out2/x.xlsx.
		 */
		private static void checkInsideFolder(String localPath, File file) throws IOException
		{
			File base = new File(localPath + File.separator).getCanonicalFile();
			File target = file.getCanonicalFile();
			if (!target.toPath().startsWith(base.toPath()))
			{
				throw new IOException("File name resolves outside of the local folder: " + file.getPath());
			}
		}
}
