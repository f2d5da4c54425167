package worldcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest
{
	@Test
	void startWritesConfigAndRegistersCommand() throws Exception
	{
		assertEquals("language: en\n", Files.readString(dataFile("config.yml").toPath()));
		run("join alice op", "alice /dominus add alice");
		assertTrue(messages(player("alice")).contains("You are now a dominus."));
	}
}
