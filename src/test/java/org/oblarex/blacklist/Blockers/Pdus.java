package org.oblarex.blacklist.Blockers;

import java.io.ByteArrayOutputStream;

/** Builds the PDUs that a device hands to the SMS and MMS receivers. */
public class Pdus {

    /** A GSM SMS-DELIVER PDU: a numeric sender as semi-octets, a text sender 7-bit packed. */
    public static byte[] sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER, no more messages
        if (sender.matches("\\+?[0-9]+")) {
            String digits = sender.replace("+", "");
            pdu.write(digits.length());
            pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
                pdu.write(high << 4 | (digits.charAt(i) - '0'));
            }
        } else {
            byte[] packed = pack(sender);
            pdu.write((sender.length() * 7 + 3) / 4);
            pdu.write(0xD0); // alphanumeric
            pdu.write(packed, 0, packed.length);
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
        pdu.write(body.length());
        byte[] text = pack(body);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** GSM 7-bit packing of letters, digits and spaces, whose codes are those of ASCII. */
    private static byte[] pack(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            packed[bit / 8] |= text.charAt(i) << (bit % 8);
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
            }
        }
        return packed;
    }

    /** An MMS m-notification-ind with the mandatory headers. */
    public static byte[] mmsNotification(String from, String transactionId, String contentLocation) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x8C); pdu.write(0x82);                    // message type: m-notification-ind
        pdu.write(0x98); text(pdu, transactionId);           // transaction id
        pdu.write(0x8D); pdu.write(0x90);                    // MMS version 1.0
        pdu.write(0x89); pdu.write(from.length() + 2);       // from: value length,
        pdu.write(0x80); text(pdu, from);                    // address present, address
        pdu.write(0x8A); pdu.write(0x80);                    // message class: personal
        pdu.write(0x8E); pdu.write(0x01); pdu.write(0x64);   // message size: 100
        pdu.write(0x88); pdu.write(0x03); pdu.write(0x81);   // expiry: relative,
        pdu.write(0x01); pdu.write(0x3C);                    // 60 seconds
        pdu.write(0x83); text(pdu, contentLocation);         // content location
        return pdu.toByteArray();
    }

    private static void text(ByteArrayOutputStream pdu, String text) {
        pdu.write(text.getBytes(), 0, text.length());
        pdu.write(0x00);
    }
}
