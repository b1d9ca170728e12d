/* Stand-in for the worlds library, which can't be had here: one of the library's worlds. */
package dev.wroud.mc.worlds.manager;

import dev.wroud.mc.worlds.server.level.CustomServerLevel;

public record WorldHandle(CustomServerLevel getServerLevel) {}
