package net.minecraftforge.fml.loading;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Stand-in for Forge's mod loader (not served here). Boots Mixin with the configs the mod's manifest names,
 * then finds the mod as FML does (the code source holding {@code META-INF/mods.toml}), registers its event
 * subscribers, constructs its {@code @Mod} class, loads its configs and runs common setup.
 */
public final class ModLoader {
	private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
	private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
	public static final IEventBus MOD_BUS = new EventBus();
	private static Path gameDir;
	private static List<ModConfig> configs;

	private ModLoader() {
	}

	/** Loads the mod once, with its config folder under {@code dir}; later calls do nothing. */
	public static synchronized void boot(Path dir) throws Exception {
		if (gameDir != null)
			return;
		gameDir = dir;
		ClassLoader loader = ModLoader.class.getClassLoader();
		Path root = Path.of(loader.getResource("META-INF/mods.toml").toURI()).getParent().getParent();
		try (InputStream in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
			MixinHostService.boot(new Manifest(in).getMainAttributes().getValue("MixinConfigs"));
		}
		Matcher id = Pattern.compile("modId\\s*=\\s*\"(\\w+)\"").matcher(Files.readString(root.resolve("META-INF/mods.toml")));
		String modId = id.find() ? id.group(1) : null;
		FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(MOD_BUS, modId);
		Class<?> modClass = null;
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
				ClassNode node = new ClassNode();
				new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
				for (AnnotationNode annotation : node.visibleAnnotations != null ? node.visibleAnnotations : List.<AnnotationNode>of()) {
					if (!modId.equals(value(annotation, annotation.desc.equals(MOD) ? "value" : "modid")))
						continue;
					Class<?> type = Class.forName(node.name.replace('/', '.'), false, loader);
					if (annotation.desc.equals(MOD))
						modClass = type;
					else if (annotation.desc.equals(SUBSCRIBER))
						(value(annotation, "bus") instanceof String[] bus && bus[1].equals("MOD") ? MOD_BUS : MinecraftForge.EVENT_BUS).register(type);
				}
			}
		}
		modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
		configs = context.configs;
		loadConfigs(false);
		FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
		MOD_BUS.post(setup);
		setup.work.forEach(Runnable::run);
	}

	private static Object value(AnnotationNode annotation, String name) {
		for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
			if (annotation.values.get(i).equals(name))
				return annotation.values.get(i + 1);
		}
		return null;
	}

	/**
	 * Reads each registered config from {@code config/<file>}, writing it from the spec with its comments and
	 * defaults when it is missing, then posts {@code ModConfigEvent.Loading}, or {@code Reloading} on a reload.
	 */
	public static synchronized void loadConfigs(boolean reload) throws Exception {
		for (ModConfig config : configs) {
			Path file = gameDir.resolve("config").resolve(config.getFileName());
			List<ForgeConfigSpec.BooleanValue> values = ((ForgeConfigSpec) config.getSpec()).values;
			if (Files.notExists(file)) {
				StringBuilder text = new StringBuilder();
				for (ForgeConfigSpec.BooleanValue value : values)
					text.append("# ").append(String.join("\n# ", value.comment)).append('\n').append(value.path).append(" = ").append(value.defaultValue).append("\n\n");
				Files.createDirectories(file.getParent());
				Files.writeString(file, text);
			}
			List<String> lines = Files.readAllLines(file);
			for (ForgeConfigSpec.BooleanValue value : values) {
				value.set(String.valueOf(value.defaultValue));
				for (String line : lines) {
					String[] pair = line.split("=", 2);
					if (pair.length == 2 && pair[0].trim().equals(value.path))
						value.set(pair[1].trim());
				}
			}
			MOD_BUS.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
		}
	}
}
