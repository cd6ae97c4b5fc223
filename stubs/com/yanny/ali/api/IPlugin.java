package com.yanny.ali.api;

/** Stand-in for Advanced Loot Info (not served here): the API type FastALI probes for. */
public interface IPlugin {
}
