/*
 * Small path helpers: one returns the last name element of a path, the other deletes a file or a
 * whole folder tree.
 */
package com.brametix.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil {

	public static String getFileName(String filePath) {
		return new File(filePath).getName();
	}

	/**
	 * 파일 또는 폴더를 (하위 항목과 함께) 지운다. 없으면 아무 일도 하지 않는다.
	 */
	public static void delete(String path) throws IOException {
		Path root = Paths.get(path);
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(root)) {
			// Reverse order puts each child path before its parent, so a folder is already empty
			// when Files.delete reaches it.
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}
}
