// Stand-in for the host platform's SDK (not the real SDK): the file type its loaders open.
package com.icc.util;

import java.io.File;

public class SaferFile extends File {

	private static final long serialVersionUID = 1L;

	public SaferFile(String path) {
		super(path);
	}
}
