/*
 * For 2.0 in a local version file the joining operator Admin must see the red bold update notice,
 * for 1.0 not; the plain player Alice must never get it.
 */
package de.valvolix.ChestBackpack.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class UpdateCheckerTest {
	@TempDir
	File folder;

	@ParameterizedTest
	@CsvSource({"2.0, true", "1.0, false"})
	void operatorsAreToldOfANewerVersion(String newest, boolean told) throws Exception {
		File version = new File(folder, "version.txt");
		Files.writeString(version.toPath(), newest + "\n");
		// updateURL points at the temporary file by its file: URI.
		TestServer server = new TestServer(folder, "updateURL: " + version.toURI() + "\n");
		assertEquals(told, server.run("join Admin op").contains("[Admin] §c§lA new version of ChestBackpack is out: 2.0"));
		assertFalse(server.run("join Alice").contains("new version"));
	}
}
