/*
 * Builds one 20-byte command frame for the device command chosen by commandType and sends it
 * through the ISendPackage given at construction. Byte 0 is a head code, byte 1 a category code,
 * byte 2 a sub-code, bytes 3-18 the body, mostly filled with DEFAULT_CODE, and byte 19 a CRC8 over
 * bytes 0-18. Only SET_SID and UNLOCK carry data (the sn, today's date and the sid), so setSidSn
 * has to be called with non-null values before either is sent. Every other type yields a fixed
 * frame.
 */
package com.zalnenor.bb10tool.command;

import com.igpsport.fit.ISendPackage;
import com.zalnenor.bb10tool.utils.CRC8;
import com.zalnenor.bb10tool.utils.CommandUtils;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomFitCommand extends FitCommandBase {

    private ISendPackage mSender;
    /**
     * Read only by the SET_SID and UNLOCK branches, where a null sid or sn makes building the
     * frame throw.
     */
    private Long sid;
    private Long sn;

    /**
     * -1 equals none of the type values, so it selects no branch in getCommandBytes.
     */
    private int commandType = -1;

    /**
     * Values for commandType. Eleven of the eighteen have a branch in getCommandBytes; GETSTATUS,
     * GET_LINE_LIST, GET_ONE_LINE, DELETE_MULTI_LINE, SET_SN, GET_DEVICE_STATUS and
     * NO_GET_DEVICE_STATUS get none.
     */
    public static class CustomFitCommandType {

        public static int CUSTOME_TYPE_UPGRADE = 0x01;
        public static int CUSTOME_TYPE_GETSTATUS = 0x02;
        public static int CUSTOME_TYPE_GET_SID = 0x03;
        public static int CUSTOME_TYPE_SET_SID = 0x04;
        public static int CUSTOME_TYPE_UNLOCK = 0x05;
        public static int CUSTOME_TYPE_RECOVER_DEFAULT = 0x06;
        public static int CUSTOME_TYPE_GET_LINE_LIST = 0x0a;
        public static int CUSTOME_TYPE_GET_ONE_LINE = 0x65;
        public static int CUSTOME_TYPE_DELETE_MULTI_LINE = 0x66;
        public static int CUSTOME_TYPE_CLEAR_DEVICE_DATA = 0x0b;
        public static int CUSTOME_TYPE_CREATE_RECORD_AUTO = 0x0c;
        public static int CUSTOME_TYPE_SET_SN = 0x0e;
        public static int CUSTOME_TYPE_CREATE_RECORD_AUTO_1 = 0x0d;
        public static int CUSTOME_TYPE_GET_DEVICE_STATUS = 0x0f;
        public static int CUSTOME_TYPE_FACTORY_RESET = 0x10;
        public static int CUSTOME_TYPE_NO_GET_DEVICE_STATUS = 0x11;

        public static int CUSTOME_TYPE_GET_SN = 0x12;
        public static int CUSTOME_TYPE_ENTER_FACTORY = 0x13;
    }

    public CustomFitCommand() {

    }

    public CustomFitCommand(ISendPackage mSender, int commandType) {
        this.mSender = mSender;
        this.commandType = commandType;
    }

    public void setSidSn(Long sid, Long sn) {
        this.sid = sid;
        this.sn = sn;
    }

    @Override
    public void send() {
        if (getCommandBytes() == null)
            return;
        // Passes the frame, the sender and 20, which equals the frame length, to the base class's
        // splitPackageSend.
        splitPackageSend(getCommandBytes(), mSender, 20);
    }

    @Override
    protected byte[] getCommandBytes() {

        // Java zero-fills new arrays, so any byte a branch leaves unwritten goes out as 0x00.
        byte commandBytes[] = new byte[20];

        // Holds bytes 0-18, the CRC input, copied in once every branch has written its bytes.
        byte temp[] = new byte[19];

        // Bytes 0 and 1 are set here for every type; the CREATE_RECORD_AUTO, CREATE_RECORD_AUTO_1
        // and ENTER_FACTORY branches then overwrite byte 1 with FACTORY_TEST_CODE.
        commandBytes[0] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.HEAD_CODE));
        commandBytes[1] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.CONTROL_CODE));

        // Types are compared by value in one else-if chain, so at most one branch runs, and each
        // branch writes byte 2 and fills the body up to byte 18.
        if (commandType == CustomFitCommandType.CUSTOME_TYPE_UPGRADE) {
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DFU_CODE));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_RECOVER_DEFAULT) {
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.RECOVERY_DEVICE_PARA));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_CLEAR_DEVICE_DATA) {
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.CLERT_DEVICE_PARA));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_GET_SID) {
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.GET_SID_CODE));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_SET_SID
                || commandType == CustomFitCommandType.CUSTOME_TYPE_UNLOCK) {

            // Both types share this frame layout and differ only in byte 2, which is SET_SID_CODE
            // or BIND_SID_CODE.
            if (commandType == CustomFitCommandType.CUSTOME_TYPE_SET_SID) {
                commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SET_SID_CODE));
            } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_UNLOCK) {
                commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.BIND_SID_CODE));
            }

            // The sn goes out as four bytes, least significant first. For example, sn 0x1234 gives
            // "1234", padded to "00001234" and split into ["00","00","12","34"], so byte 3 takes
            // "34", byte 4 takes "12", and bytes 5 and 6 take "00".
            String snHex = Long.toHexString(sn);
            if (snHex.length() < 8) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 8 - snHex.length(); i++) {
                    sb.append("0");
                }
                snHex = sb.toString() + snHex;
            }

            String snHex1[] = new String[4];
            snHex1[0] = snHex.substring(0, 2);
            snHex1[1] = snHex.substring(2, 4);
            snHex1[2] = snHex.substring(4, 6);
            snHex1[3] = snHex.substring(6, 8);


            commandBytes[3] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(snHex1[3], 16)));
            commandBytes[4] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(snHex1[2], 16)));
            commandBytes[5] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(snHex1[1], 16)));
            commandBytes[6] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(snHex1[0], 16)));

            // Today's date in the default time zone, formatted as yyyyMMdd, is read as a decimal
            // number and sent as four bytes, least significant first. An eight-digit number is at
            // most 99999999, which is 0x05F5E0FF, so its hex has six or seven digits and is always
            // padded here, and byte 10 gets at most "05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String nowTime = sdf.format(new Date());

            String timeHex = Long.toHexString(Long.parseLong(nowTime));
            if (timeHex.length() < 8) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 8 - timeHex.length(); i++) {
                    sb.append("0");
                }
                timeHex = sb.toString() + timeHex;
            }

            String timeHex1[] = new String[4];
            timeHex1[0] = timeHex.substring(0, 2);
            timeHex1[1] = timeHex.substring(2, 4);
            timeHex1[2] = timeHex.substring(4, 6);
            timeHex1[3] = timeHex.substring(6, 8);

            commandBytes[7] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(timeHex1[3], 16)));
            commandBytes[8] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(timeHex1[2], 16)));
            commandBytes[9] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(timeHex1[1], 16)));
            commandBytes[10] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(timeHex1[0], 16)));

            // Going through BigInteger and longValue gives back the same number as sid; its hex
            // digits are then split into byte pairs from the most significant end.
            BigInteger bigInteger = new BigInteger(sid + "");
            long sid16Long = bigInteger.longValue();
            String sid16 = Long.toHexString(sid16Long);
            // Pads odd-length hex on the left so it splits into whole pairs: sid 0x1A2B3 gives
            // "1a2b3", then "01a2b3", then the pairs ["01","a2","b3"].
            if (sid16.length() % 2 != 0) {
                sid16 = "0" + sid16;
            }
            String sid16Array[] = new String[sid16.length() / 2];
            for (int i = 0; i < sid16Array.length; i++) {
                sid16Array[i] = sid16.substring(i * 2, i * 2 + 2);
            }

            // sid 按小端序写入
            for (int i = 0; i < sid16Array.length; i++) {
                // Continuing the example, byte 11 takes "b3", byte 12 takes "a2" and byte 13 takes
                // "01".
                commandBytes[11 + i] = CommandUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(sid16Array[sid16Array.length - i - 1], 16)));
            }


            // Fills the rest of bytes 11-18 with DEFAULT_CODE, five bytes in the example. Even a
            // negative sid yields at most 16 hex digits, so at most eight pairs, and the sid never
            // writes past byte 18 into the CRC slot.
            for (int i = 0; i < 8 - sid16Array.length; i++) {
                commandBytes[11 + sid16Array.length + i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_CREATE_RECORD_AUTO) {
            // Unlike the other branches, this one puts FACTORY_TEST_CODE in byte 1 and DEFAULT_CODE
            // in bytes 5-18. Byte 4 is 0x00 here and 0x01 in the CREATE_RECORD_AUTO_1 branch.
            commandBytes[0] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.HEAD_CODE));
            commandBytes[1] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.FACTORY_TEST_CODE));
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x10));//子id
            commandBytes[3] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x05));//子命令
            commandBytes[4] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x00));//用户选择自动1
            for (int i = 5; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_CREATE_RECORD_AUTO_1) {
            commandBytes[0] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.HEAD_CODE));
            commandBytes[1] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.FACTORY_TEST_CODE));
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x10));//子id
            commandBytes[3] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x05));//子命令
            commandBytes[4] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x01));//用户选择自动2
            for (int i = 5; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_FACTORY_RESET) {
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.FACTORYRESET_CODE));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_GET_SN) {
            commandBytes[1] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.CONTROL_CODE));
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(0x85));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        } else if (commandType == CustomFitCommandType.CUSTOME_TYPE_ENTER_FACTORY) {
            // Uses the same category byte as the CREATE_RECORD_AUTO branches, with
            // FACTORY_TEST_MODE, 0x00, as the sub-code.
            commandBytes[1] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.FACTORY_TEST_CODE));
            commandBytes[2] = CommandUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.FACTORY_TEST_MODE));
            for (int i = 3; i < 19; i++) {
                commandBytes[i] = CommandUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
        }


        // The CRC covers bytes 0-18, so a type with no branch gets the CRC of its head and zero
        // body.
        System.arraycopy(commandBytes, 0, temp, 0, 19);
        // The CRC is computed last so that it covers every byte written above; any change to bytes
        // 0-18 must happen before this line.
        commandBytes[19] = CRC8.calcCrc8(temp);

        return commandBytes;

    }

    /**
     * Values for bytes 0 to 2 of the frame; getCommandBytes reads HEAD_CODE, CONTROL_CODE,
     * FACTORY_TEST_CODE and FACTORY_TEST_MODE.
     */
    static class COMMAND_CONSTANT {

        static int HEAD_CODE = 0xAA;
        static int FACTORY_TEST_MODE = 0x00;
        static int ERROR_CODE = 0x01;
        static int FACTORY_TEST_CODE = 0xe0;
        static int CONTROL_CODE = 0xe8;
        static int STATUS_CODE = 0x03;
        static int PARAM_CODE = 0x04;
        static int MESSAGE_CODE = 0x05;
        static int DATA_TRANSLATE_CODE = 0x06;
    }


    /**
     * Sub-codes for byte 2, plus DEFAULT_CODE, the filler written into body bytes that carry no
     * data.
     */
    static class CONTROL_CODE {
        static int DFU_CODE = 0x00;
        static int RECOVERY_CODE = 0x01;
        static int FACTORYRESET_CODE = 0x02;
        static int RECOVERY_DEVICE_PARA = 0x03;
        static int CLERT_DEVICE_PARA = 0x04;
        static int SET_SID_CODE = 0x80;
        static int GET_SID_CODE = 0x81;
        static int UNBIND_SID_CODE = 0x82;
        static int BIND_SID_CODE = 0x83;
        static int DEFAULT_CODE = 0xFF;


    }
}
