/* Stand-in for Brigadier, the command library, which can't be had here: the completions offered. */
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {}
