/*
 * Event holding a player's UUID, their username and a permission group name once a nickname is
 * removed; the constructor sets all three final fields in argument order.
 */
package net.quarinex.serversystem.core.events.player.nickname;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class NicknameRemovedEvent extends Event {

    private final UUID playerUUID;
    /**
     * Unlike NicknameChangedEvent, this carries the username rather than a nickname string.
     */
    private final String username;
    private final String permissionGroup;

    public NicknameRemovedEvent(UUID playerUUID, String username, String permissionGroup) {
        this.playerUUID = playerUUID;
        this.username = username;
        this.permissionGroup = permissionGroup;
    }
}
