/*
 * Event holding a player's UUID, their new nickname and a permission group name; the constructor
 * fills all three final fields in that argument order, and Lombok supplies getters.
 */
package net.quarinex.serversystem.core.events.player.nickname;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class NicknameChangedEvent extends Event {

    private final UUID playerUUID;
    private final String nickname;
    private final String permissionGroup;

    public NicknameChangedEvent(UUID playerUUID, String nickname, String permissionGroup) {
        this.playerUUID = playerUUID;
        this.nickname = nickname;
        this.permissionGroup = permissionGroup;
    }
}
