package de.valvolix.ChestBackpack.main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/** The stand-in server in a temporary folder with the plugin from target/classes, driven by console lines. */
class TestServer {
	final File folder;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	ChestBackpack plugin;

	TestServer(File folder, String config) throws Exception {
		this.folder = folder;
		file("").mkdirs();
		Files.writeString(file("config.yml").toPath(), config);
		start();
	}

	void start() throws Exception {
		plugin = (ChestBackpack) new Server(folder, new PrintStream(output, true)).load(new File("target/classes"));
	}

	/** Runs the lines and returns what they printed. */
	String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) Bukkit.getServer().line(line);
		return output.toString();
	}

	File file(String name) {
		return new File(folder, "plugins/ChestBackpack/" + name);
	}

	String read(String name) throws Exception {
		return Files.readString(file(name).toPath());
	}

	static UUID uuid(String name) {
		return Bukkit.getPlayer(name).getUniqueId();
	}

	/** The MariaDB of the README, database test. */
	static Connection database() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "");
	}

	static final String MYSQL = "datamode: mysql\nmysql: {database: test}\n";
}
