/*
 * Writes one config line into a temporary folder, loads it through the JNILibrary singleton and
 * expects 0 with the text after '#' read back as the KSC5601 word string, then expects -1 for a
 * file that is absent.
 */
package com.welrilio.irplay.model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

// Under Robolectric like every other test: the native library loads into one class loader only.
@RunWith(RobolectricTestRunner.class)
public class JNILibraryTest {

	/**
	 * JUnit makes a new empty folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void keepsButtonListAfterMarkOrFailsOnUnreadableFile() throws Exception {
		Files.write(temp.getRoot().toPath().resolve("wapsh0.cfg"), "@My TV#0;10;20|1;30;440\n".getBytes());
		JNILibrary lib = JNILibrary.getInstance();
		assertEquals(0, lib.RunFromDisk("/wapsh0.cfg", temp.getRoot().getPath()));
		assertEquals("0;10;20|1;30;440", new String(lib.getWordString(), "KSC5601"));

		assertEquals(-1, lib.RunFromDisk("/missing.cfg", temp.getRoot().getPath()));
	}
}
