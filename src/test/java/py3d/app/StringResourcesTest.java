package py3d.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringResourcesTest {

	@Test
	public void bundledKeyLoadsAndMissingKeyIsMarked() {
		assertEquals("Exit", StringResources.getText("common.Exit"));
		assertEquals("!no.such.Key!", StringResources.getText("no.such.Key"));
	}
}
