/*
 * Kind of ban each reason carries: CHAT or SERVER.
 */
package net.quarinex.serversystem.core.utils.objects.ban;

import jakarta.inject.Singleton;

@Singleton
public enum BanType {
    CHAT, SERVER
}
