package com.jaldavan.wybz.common;

import java.util.HashSet;

/**
 * The events posted on EventBus.
 */
public class Event {

    /** Opens or closes the side menu. */
    public static class ChangeLeftEvent {
    }

    public static class LoginSuccessEvent {
    }

    public static class LoginOutEvent {
    }

    /** A follow was dropped: the follow lists reload. */
    public static class DelFocusEvent {
    }

    /** The messages list of type (1 comments, 2 likes, 3 favourites) has been read. */
    public static class HideMsgEvent {
        private final int type;

        public HideMsgEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** All messages have been read. */
    public static class HideMsgNumEvent {
    }

    /** A follow was added (0) or dropped (1) from a list row. */
    public static class ChangeFocusNumEvent {
        private final int type;

        public ChangeFocusNumEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** Play the item at pos of the list from. */
    public static class PlayMusicEvent {
        private final int pos;
        private final String from;

        public PlayMusicEvent(int pos, String from) {
            this.pos = pos;
            this.from = from;
        }

        public int getPos() {
            return pos;
        }

        public String getFrom() {
            return from;
        }
    }

    /** The items (ids, and their positions) checked for deleting. */
    public static class DelPosEvent {
        private final HashSet<Integer> ids;
        private final HashSet<Integer> positions;

        public DelPosEvent(HashSet<Integer> ids, HashSet<Integer> positions) {
            this.ids = ids;
            this.positions = positions;
        }

        public HashSet<Integer> getIds() {
            return ids;
        }

        public HashSet<Integer> getPositions() {
            return positions;
        }
    }

    public static class PublishSuccessEvent {
    }

    /** A lyric sheet was saved (which 3). */
    public static class SaveLyricsSuccessEvent {
        private final int which;

        public SaveLyricsSuccessEvent(int which) {
            this.which = which;
        }

        public int getWhich() {
            return which;
        }
    }

    /** The player's state changed (1..10). */
    public static class PPStatusEvent {
        private final int status;

        public PPStatusEvent(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /** The playing work's details have arrived. */
    public static class MusicDataEvent {
    }

    /** Reply to the comment id. */
    public static class ReplyComment {
        private final String id;

        public ReplyComment(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
