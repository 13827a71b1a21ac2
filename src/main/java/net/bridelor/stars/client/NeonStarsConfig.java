package net.bridelor.stars.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/** Client-side NeonStars options, persisted to config/neonstars.json (pretty JSON
 *  via Gson). */
@Environment(EnvType.CLIENT)
public final class NeonStarsConfig {

	public enum ColorMode {
		/**
		 * -1 is a sentinel, not a colour. resolveColor never returns it, because DEFAULT passes
		 * the given colour through.
		 */
		DEFAULT(-1),
		BLUE(0x00E5FF),
		GOLD(0xFFE000),
		PURPLE(0xE040FB),
		GREEN(0x39FF14);

		/** -1 for DEFAULT (the given colour is passed through). */
		public final int rgb;
		ColorMode(int rgb) { this.rgb = rgb; }
	}

	/** Master toggle. */
	public boolean enabled = true;
	/** Light-beam column (default off). */
	public boolean lightstream = false;
	/** Star particle effects. */
	public boolean particles = true;
	public ColorMode colorMode = ColorMode.DEFAULT;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH =
			FabricLoader.getInstance().getConfigDir().resolve("neonstars.json");

	private static NeonStarsConfig instance;

	public static NeonStarsConfig get() {
		// Loaded on first use and then cached, so later edits to the file are not re-read.
		if (instance == null) instance = load();
		return instance;
	}

	private static NeonStarsConfig load() {
		try {
			if (Files.exists(PATH)) {
				// Gson returns null for an empty file, which is why the null check follows.
				NeonStarsConfig c = GSON.fromJson(Files.readString(PATH), NeonStarsConfig.class);
				if (c != null) {
					// A file without colorMode, or with a name Gson cannot map to the enum, leaves
					// the field null.
					if (c.colorMode == null) c.colorMode = ColorMode.DEFAULT;
					return c;
				}
			}
		} catch (Exception ignored) {
			// fall through to defaults on a corrupt/unreadable file
		}
		// Defaults are only returned here and are not written back to disk.
		return new NeonStarsConfig();
	}

	public void save() {
		try {
			// This creates the config directory if absent, so the first save works on a fresh
			// install.
			Files.createDirectories(PATH.getParent());
			Files.writeString(PATH, GSON.toJson(this));
		} catch (IOException ignored) {
			// best-effort persistence; a failed write just means the setting isn't kept
		}
	}

	/** The star color to render: DEFAULT passes the given color through;
	 *  otherwise the chosen color overrides it. */
	public int resolveColor(int randomColor) {
		// The null check also covers instances built without going through load().
		return colorMode == null || colorMode == ColorMode.DEFAULT ? randomColor : colorMode.rgb;
	}
}
