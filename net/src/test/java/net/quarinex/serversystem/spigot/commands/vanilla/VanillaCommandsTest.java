/*
 * Exercises /clear, /op, /deop, /gamemode, /kill and /tp as typed lines and checks both the
 * replies and the player state they change. Most tests check three things in turn: the command is
 * refused without its node, it works once the node is granted through CoinsCommandsTest's perm
 * helper, and it is refused against a target that holds the matching bypass node. The op test
 * instead shows that /op and /deop are answered as disabled even after
 * CoinsCommandsTest.restartWithAllCommands.
 */
package net.quarinex.serversystem.spigot.commands.vanilla;

import static net.quarinex.serversystem.spigot.commands.coins.CoinsCommandsTest.perm;
import static net.quarinex.serversystem.spigot.commands.coins.CoinsCommandsTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.spigot.commands.coins.CoinsCommandsTest;

import org.bukkit.GameMode;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** /clear, /op, /deop, /gamemode, /kill and /tp as players type them. */
class VanillaCommandsTest extends PluginTest {

    @Test
    void clear() {
        host.join("Cla", "10.7.0.1");
        host.join("Clb", "10.7.0.2");
        host.join("Clc", "10.7.0.3", "Lobby-2");
        // Five stone in slot 3 gives /clear something to remove.
        player("Clb").getInventory().setItem(3, new ItemStack("stone", 5));
        assertTrue(answers("Cla", "/clear Clb", "permission"));
        perm("Cla", "system.clear");
        // Clc is on Lobby-2, so it counts as not online here even though it is on the network.
        assertTrue(answers("Cla", "/clear Clc", "not online"));
        assertTrue(answers("Cla", "/clear Clb", "Clb §7was cleared"));
        assertTrue(player("Clb").getInventory().isEmpty());
        player("Clb").getInventory().setItem(3, new ItemStack("stone", 5));
        // After the bypass node the target is refused and keeps the stone just put back.
        perm("Clb", "system.clear.bypass");
        assertTrue(answers("Cla", "/clear Clb", "not allowed"));
        assertFalse(player("Clb").getInventory().isEmpty());
    }

    @Test
    void opAndDeopAreDisabledEitherWay() throws Exception {
        host.join("Opa", "10.7.1.1");
        perm("Opa", "system.op");
        // Before the restart system.op alone yields only a permission refusal.
        assertTrue(answers("Opa", "/op Opa", "permission"));
        CoinsCommandsTest.restartWithAllCommands();
        // Opa has to join again after the restart.
        host.join("Opa", "10.7.1.1");
        host.join("Opb", "10.7.1.2");
        assertTrue(answers("Opb", "/deop Opa", "permission"));
        perm("Opa", "system.op");
        // With the node granted, both /op and /deop answer that they are disabled.
        assertTrue(answers("Opa", "/op Opb", "disabled"));
        assertTrue(answers("Opa", "/deop Opb", "disabled"));
    }

    @Test
    void gamemode() {
        host.join("Gma", "10.7.2.1");
        host.join("Gmb", "10.7.2.2");
        assertTrue(answers("Gma", "/gm c", "permission"));
        // The .other node is what allows changing another player's mode.
        perm("Gma", "system.gamemode", "system.gamemode.other");
        assertTrue(answers("Gma", "/gm c", "§eCREATIVE"));
        assertTrue(answers("Gma", "/gm 2 Gmb", "Gmb §7is now §eADVENTURE"));
        // Checks the modes themselves, not just the replies: 'c' gave CREATIVE and '2' gave
        // ADVENTURE.
        assertEquals(List.of(GameMode.CREATIVE, GameMode.ADVENTURE), List.of(player("Gma").getGameMode(), player("Gmb").getGameMode()));
        perm("Gmb", "system.gamemode.bypass");
        assertTrue(answers("Gma", "/gm 0 Gmb", "not allowed"));
        // At the player argument, 'Gm' completes to both online names.
        assertTrue(host.server.tabComplete(uuid("Gma"), "/gm 1 Gm").containsAll(List.of("Gma", "Gmb")));
    }

    @Test
    void kill() {
        host.join("Kia", "10.7.3.1");
        host.join("Kib", "10.7.3.2");
        assertTrue(answers("Kia", "/kill Kib", "permission"));
        perm("Kia", "system.kill", "system.kill.other");
        assertTrue(answers("Kia", "/kill Kib", "Kib §7was killed"));
        // /kill without a target kills the sender himself.
        say("Kia", "/kill");
        assertEquals(List.of(0.0, 0.0), List.of(player("Kia").getHealth(), player("Kib").getHealth()));
        host.join("Kic", "10.7.3.3");
        perm("Kic", "system.kill.bypass");
        // The bypass holder is refused and keeps a health of 20.
        assertTrue(answers("Kia", "/kill Kic", "not allowed") && player("Kic").getHealth() == 20);
    }

    @Test
    void tp() {
        host.join("Tpa", "10.7.4.1");
        host.join("Tpb", "10.7.4.2");
        host.join("Tpc", "10.7.4.3", "Lobby-2");
        assertTrue(answers("Tpa", "/tp coords 1 2 3", "permission"));
        perm("Tpa", "system.teleport");
        // The fractional 70.5 is shown as 70.50 while 10 and -5 stay without decimals; the next
        // check confirms the Y was applied.
        assertTrue(answers("Tpa", "/tp coords 10 70.5 -5", "§e10 70.50 -5"));
        assertEquals(70.5, player("Tpa").getLocation().getY());
        assertTrue(answers("Tpa", "/tp player Tpc", "not online"));
        // Completing '1' at the x position must give exactly 10, 15 and 1, in that order.
        assertEquals(List.of("10", "15", "1"), host.server.tabComplete(uuid("Tpa"), "/tp coords 1"));

        perm("Tpa", "system.teleport.other");
        assertTrue(answers("Tpa", "/tp world Tpb world_the_end", "Tpb §7was teleported to the world §eworld_the_end"));
        assertTrue(answers("Tpa", "/tp player Tpa Tpb", "Tpa §7was teleported to §eTpb"));
        // Tpa was moved to Tpb after Tpb went to world_the_end, so Tpa ends in that world too.
        assertEquals("world_the_end", player("Tpa").getWorld().getName());
        assertTrue(host.server.tabComplete(uuid("Tpa"), "/tp coords Tp").contains("Tpb"));
        // With a target name in the first slot, '6' at the y position completes to 64, 69 and 6.
        assertEquals(List.of("64", "69", "6"), host.server.tabComplete(uuid("Tpa"), "/tp coords Tpb 1 6"));
        // Once all three coordinates and a trailing space are typed, nothing more is offered.
        assertEquals(List.of(), host.server.tabComplete(uuid("Tpa"), "/tp coords Tpb 1 2 3 "));
        perm("Tpb", "system.teleport.bypass");
        // The bypass node also refuses the one-name form of /tp player.
        assertTrue(answers("Tpa", "/tp player Tpb", "not allowed"));
    }
}
