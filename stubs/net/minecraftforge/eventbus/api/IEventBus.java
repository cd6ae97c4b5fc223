package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's event bus (not served here). */
public interface IEventBus {
	<T extends Event> void addListener(Consumer<T> consumer);

	/** Registers the public static {@link SubscribeEvent} methods of a class. */
	void register(Object target);

	boolean post(Event event);
}
