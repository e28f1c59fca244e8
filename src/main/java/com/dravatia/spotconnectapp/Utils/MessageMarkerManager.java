/*
 * Keeps the map's message markers in step with a list of sent messages, pairing each message with
 * the marker drawn for it in a list ordered by compareTo. The static helpers turn a message into
 * marker options: the mode picks the title and pin colour, and the message time gives the snippet.
 * addMessageToMap inserts in order and skips duplicates. setOrderedMessages compares a sorted
 * message list with the current markers, then adds what is new and removes what is gone.
 */
package com.dravatia.spotconnectapp.Utils;

import android.content.Context;

import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velretor.spotconnect.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MessageMarkerManager {
    private GoogleMap _map;

    Context _context;
    /**
     * Sorted ascending by TxMessage.compareTo when filled through addMessageToMap;
     * setOrderedMessages depends on that order, while _addMessageToMap appends at the end instead.
     */
    ArrayList<MessageMarker> _mapMarkers;

    public MessageMarkerManager(Context ctx, GoogleMap map) {
        _map = map;
        _context = ctx;
        _mapMarkers = new ArrayList<MessageMarker>();
    }

    /**
     * Linear search using TxMessage.equals; returns null when no marker was made for the message.
     */
    public Marker markerForMessage(TxMessage msg) {
        for (MessageMarker mm : _mapMarkers) {
            if (mm.message.equals(msg)) {
                return mm.marker;
            }
        }

        return null;
    }

    /**
     * Matches on Marker.getId() rather than the Marker reference; returns null when no entry has
     * that id.
     */
    public TxMessage messageForMarker(Marker mark) {
        String markId = mark.getId();

        for (MessageMarker mm : _mapMarkers) {
            String mmId = mm.marker.getId();
            if (markId.equals(mmId)) {
                return mm.message;
            }
        }

        return null;
    }

    public static String snippetForMessage(Context ctx, TxMessage msg) {
        // Stays empty for messages whose valid() is false, so such markers get an empty snippet.
        String snippet = "";

        if (msg.valid()) {
            // prepare snippet
            String dateFormat = ctx.getString(R.string.date_format_verbose_full);
            // The pattern comes from string resources and is applied with the device's default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String dateString = sdf.format(msg.time());
            snippet = dateString;
        }

        return snippet;
    }

    public static String markerTitleForMessage(Context ctx, TxMessage msg) {
        String titleText;

        // mode 13 is a track message
        if (msg.mode() == 13) {
            titleText = ctx.getString(R.string.track_message_marker);
        } else {
            // Any message whose mode is not 13 must be a HistoryMessage for this cast; blank or
            // whitespace-only text falls back to a resource string.
            HistoryMessage hm = (HistoryMessage)msg;
            String claimedText = hm.text();
            if (claimedText == null || claimedText.trim().length() == 0) {
                titleText = ctx.getString(R.string.sos_no_message_text);
            } else {
                titleText = claimedText;
            }
        }

        return titleText;
    }

    public static BitmapDescriptor _iconForMessage(TxMessage msg) {
        // prepare icon
        float hue;
        // Mode 13 and any other mode not listed fall to the orange default.
        switch (msg.mode()) {
            case 1:
                hue = BitmapDescriptorFactory.HUE_GREEN;
                break;

            case 3:
            case 5:
                hue = BitmapDescriptorFactory.HUE_RED;
                break;

            case 4:
            case 6:
                hue = BitmapDescriptorFactory.HUE_VIOLET;
                break;

            case 11:
                hue = BitmapDescriptorFactory.HUE_AZURE;
                break;

            default:
                hue = BitmapDescriptorFactory.HUE_ORANGE;
                break;
        }

        return BitmapDescriptorFactory.defaultMarker(hue);
    }

    public static MarkerOptions markerOptionsForMessage(Context ctx, TxMessage msg) {
        LatLng loc = new LatLng(msg.latitude(), msg.longitude());
        String title = markerTitleForMessage(ctx, msg);
        String snippet = snippetForMessage(ctx, msg);
        BitmapDescriptor icon = _iconForMessage(msg);

        MarkerOptions mo = new MarkerOptions()
                .icon(icon)
                .title(title)
                .snippet(snippet)
                .position(loc);

        return mo;
    }

    /**
     * Appends without checking order or duplicates.
     */
    public void _addMessageToMap(TxMessage msg) {
        MarkerOptions mo = markerOptionsForMessage(_context, msg);
        Marker marker = _map.addMarker(mo);
        MessageMarker msgMarker = new MessageMarker(msg, marker);
        _mapMarkers.add(msgMarker);
    }

    public void addMessageToMap(TxMessage msg) {
        // Scans for the first existing message that sorts after msg and inserts before it; with
        // markers at times t1 and t3 and msg at t2, index ends at 1. An equal message returns
        // before any marker is created, so duplicates never reach the map.
        int index = 0;
        for (MessageMarker curMarker : _mapMarkers) {
            int comp = msg.compareTo(curMarker.message);
            if (comp < 0) {
                break;
            } else if (comp == 0) {
                return;
            }

            index++;
        }

        MarkerOptions mo = markerOptionsForMessage(_context, msg);
        Marker marker = _map.addMarker(mo);
        MessageMarker msgMarker = new MessageMarker(msg, marker);
        _mapMarkers.add(index, msgMarker);
    }

    public void removeMessageMarkerFromMap(MessageMarker msgMarker) {
        // Takes the marker off the map, then drops the pairing from the list; list removal is by
        // reference because MessageMarker does not override equals.
        msgMarker.marker.remove();
        _mapMarkers.remove(msgMarker);
    }

    public void setOrderedMessages(ArrayList<TxMessage> orderedMessages) {
        ArrayList<TxMessage> messagesToAdd = new ArrayList<TxMessage>();
        ArrayList<MessageMarker> markersToRem = new ArrayList<MessageMarker>();

        // determine messages we need to add from our list of new messages
        // determine markers we need to remove from our list of existing messages

        int messageIndex = 0;
        int markerIndex = 0;
        int messageSize = orderedMessages.size();
        int markerSize = _mapMarkers.size();
        // Walks both sorted lists like a merge: a message sorting before the current marker's
        // message is new, a marker sorting before the current message is stale, and equal ones are
        // kept. With markers [A, C] and messages [A, B, D]: A matches, B is added, C is removed,
        // and the tail loop adds D.
        while (messageIndex < messageSize && markerIndex < markerSize) {
            MessageMarker marker = _mapMarkers.get(markerIndex);
            TxMessage markMessage = marker.message;

            TxMessage message = orderedMessages.get(messageIndex);

            int comp = message.compareTo(markMessage);
            if (comp < 0) {
                // add new message to map
                messagesToAdd.add(message);
                messageIndex++;
            } else if (comp > 0) {
                markersToRem.add(marker);
                markerIndex++;
            } else {
                // markMessage and message match
                messageIndex++;
                markerIndex++;
            }
        }

        while (messageIndex < messageSize) {
            TxMessage message = orderedMessages.get(messageIndex);
            messagesToAdd.add(message);
            messageIndex++;
        }

        while (markerIndex < markerSize) {
            MessageMarker marker = _mapMarkers.get(markerIndex);
            markersToRem.add(marker);
            markerIndex++;
        }

        // add new messages and markers to map
        for (TxMessage msg : messagesToAdd) {
            addMessageToMap(msg);
        }

        // remove old markers from map
        for (MessageMarker msgMarker : markersToRem) {
            removeMessageMarkerFromMap(msgMarker);
        }
    }

    /**
     * Pairs a message with the Marker that addMessageToMap or _addMessageToMap created for it.
     */
    public class MessageMarker {
        public TxMessage message;
        public Marker marker;

        public MessageMarker(TxMessage message, Marker marker) {
            this.message = message;
            this.marker = marker;
        }
    }
}
