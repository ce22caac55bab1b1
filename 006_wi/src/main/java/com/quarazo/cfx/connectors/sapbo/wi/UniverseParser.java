/*
 * Builds source-to-target column lineage from the universe archives in one directory. getLineage
 * unzips each outer .blx archive into a folder named after the universe, passes each inner .blx
 * entry to getUniverseLineage, and stores the resulting Universe in the static univMap.
 * getUniverseLineage reads the XML with dom4j, treats each business Folder as a target table and
 * each Dimension in it as a target column, and takes the source table and column from the
 * Dimension's binding expression. newFile keeps extracted entries inside the destination folder.
 * univMap is cleared at the start of each getLineage call and that same map is returned, so a
 * second call empties the map returned by the first.
 */
package com.quarazo.cfx.connectors.sapbo.wi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class UniverseParser {
	/**
	 * A LinkedHashMap keeps universes in the order the directory listing yielded them.
	 */
	private static Map<String, Universe> univMap = new LinkedHashMap<String, Universe>();

	public static Universe getUniverseLineage(File xmlFile) {
		SAXReader saxReader = new SAXReader();
		// Do not resolve external entities or DTDs from the universe file
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// The name before the first dot is used, e.g. "Sales.v2.blx" gives "Sales".
		String universeName = xmlFile.getName().split("\\.")[0];
		Universe universe = new Universe(universeName);

		try {
			Document document = saxReader.read(xmlFile);
			List<Node> nodes = document.selectNodes("//rootFolder/businessItems[@xsi:type=\"business:Folder\"]");
			Iterator<Node> tableIterator = nodes.iterator();
			while (tableIterator.hasNext()) {
				Element table = (Element) tableIterator.next();
				// Each matched Folder's businessName becomes the target table name for all
				// Dimensions directly inside it.
				String targetTable = table.valueOf("@businessName");

				List columns = table.selectNodes("businessItems[@xsi:type=\"business:Dimension\"]");

				Iterator columnIterator = columns.iterator();
				while (columnIterator.hasNext()) {
					Element column = (Element) columnIterator.next();
					String targetColumn = column.valueOf("@businessName");
					String targetDataType = column.valueOf("@dataType");
					String source = column.valueOf("bindings/result/@expression");
					// A Dimension without a binding, or bound to an expression without a dot, names
					// no source column and is skipped.
					if (source.split("\\.").length < 2) {
						continue;
					}

					// With four or more dot parts, parts 2 and 3 are used, e.g. "a.b.T.C" gives
					// table T, column C. Three parts "S.T.C" give parts 1 and 2, and two parts
					// "T.C" give parts 0 and 1.
					String sourceTable = source.split("\\.").length >= 4 ? source.split("\\.")[2]
							: source.split("\\.")[source.split("\\.").length - 2];
					String sourceColumn = source.split("\\.").length >= 4 ? source.split("\\.")[3]
							: source.split("\\.")[source.split("\\.").length - 1];
					universe.addMapping(sourceTable, sourceColumn, targetTable, targetColumn, targetDataType);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			// A parse failure yields null, which getLineage checks before storing anything.
			return null;
		}
		return universe;

	}

	public static Map<String, Universe> getLineage(String path) {
		univMap.clear();
		File univFolder = new File(path);
		if (!univFolder.isDirectory()) {
			System.err.println("Please provide a valid directory containing universe files.");
			// A path that is not a directory gives null rather than an empty map.
			return null;
		}

		for (File file : univFolder.listFiles()) {
			if (file.isFile() && file.getName().endsWith(".blx")) {
				String universeName = file.getName().split("\\.")[0];
				// Files such as "A.blx" and "A.old.blx" share the key "A"; once one has been
				// stored, any later one is reported and skipped.
				if (univMap.containsKey(universeName)) {
					System.err.println("Universe " + universeName + " is already visited");
				} else {
					// Unzip .blx file to universe name folder
					String univDestPath = path + File.separatorChar + file.getName().split("\\.")[0];

					File univDest = new File(univDestPath);
					// If the folder already exists, mkdir does nothing and the existing folder is
					// used.
					univDest.mkdir();
					try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
						byte[] buffer = new byte[1024];
						ZipEntry zipEntry = zis.getNextEntry();
						while (zipEntry != null) {
							if (zipEntry.getName().endsWith(".blx")) {
								// An entry name that resolves outside univDest makes newFile throw
								// IOException, which ends processing of this archive and skips the
								// cleanup below.
								File newFile = newFile(univDest, zipEntry);
								FileOutputStream fos = new FileOutputStream(newFile);
								int len;
								// Copies the current entry in 1024-byte chunks until read reports
								// the entry's end.
								while ((len = zis.read(buffer)) > 0) {
									fos.write(buffer, 0, len);
								}
								fos.close();
								// The next entry is fetched before parsing; if an archive holds
								// several inner .blx files, each later Universe replaces the
								// earlier one under the same key.
								zipEntry = zis.getNextEntry();
								Universe universe = getUniverseLineage(newFile);
								if (universe != null) {
									univMap.put(universeName, universe);
								}
							} else {
								zipEntry = zis.getNextEntry();
							}

						}
						zis.closeEntry();
						zis.close();
						// Delete extracted files
						for (File tempFile : univDest.listFiles()) {
							tempFile.delete();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		for (String key : univMap.keySet()) {
			for (Mapping mapping : univMap.get(key).getMappings()) {
			}
		}

		return univMap;
	}

	/**
	 * Compares canonical paths, so a name like "../x.blx" that climbs out of destinationDir throws
	 * IOException; the appended separator stops a sibling such as "univX" from passing as a child
	 * of "univ".
	 */
	public static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
		File destFile = new File(destinationDir, zipEntry.getName());

		String destDirPath = destinationDir.getCanonicalPath();
		String destFilePath = destFile.getCanonicalPath();

		if (!destFilePath.startsWith(destDirPath + File.separator)) {
			throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
		}

		return destFile;
	}

	// Use this method to test the above code
	public static void main(String[] args) {
		String path = "D:\\universes";
		Map<String, Universe> map = getLineage(path);

		for (String s : map.keySet()) {
		}
	}

}
