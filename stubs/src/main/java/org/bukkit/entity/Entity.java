// Stand-in for the Bukkit server API: a thing in a world, such as a zombie or a player.
package org.bukkit.entity;

public class Entity {
}
