/*
 * Checks that SystemEnvironmentVariables.get matches System.getenv for PATH whatever the name's
 * case, and gives null for an unset name.
 */
package com.zensaria.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SystemEnvironmentVariablesTest {

	@Test
	public void getIgnoresCaseAndGivesNullWhenUnset() {
		String path = System.getenv("PATH");
		assertEquals(path, SystemEnvironmentVariables.get("PATH"));
		assertEquals(path, SystemEnvironmentVariables.get("path"));
		assertNull(SystemEnvironmentVariables.get("NO_SUCH_VARIABLE_SET_HERE"));
	}
}
