/* Stand-in for the game, which can't be had here: a block position typed as three integers. */
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public final class BlockPosArgument {
    private BlockPosArgument() {}

    public static ArgumentType<BlockPos> blockPos() {
        return reader -> {
            int x = reader.readInt();
            skipSpace(reader);
            int y = reader.readInt();
            skipSpace(reader);
            return new BlockPos(x, y, reader.readInt());
        };
    }

    private static void skipSpace(com.mojang.brigadier.StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        reader.skip();
    }

    /** Every position of the stand-in's levels is loaded. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, BlockPos.class);
    }
}
