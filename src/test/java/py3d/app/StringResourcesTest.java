package py3d.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringResourcesTest {

	@Test
	public void bundledKeyLoadsAndMissingKeyIsMarked() {
		assertEquals("Cancel", StringResources.getText("common.Cancel"));
		assertEquals("!no.such.Key!", StringResources.getText("no.such.Key"));
	}
}
