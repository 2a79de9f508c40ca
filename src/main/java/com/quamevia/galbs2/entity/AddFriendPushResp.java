package com.quamevia.galbs2.entity;

/**
 * The push of a friend added to or removed from the watch (FRIEND_ADD, FRIEND_DELETE): only its sender is read.
 */
public class AddFriendPushResp extends CommonPushResp {
}
