/*
 * Defines a set of numbered return codes, 0 through 45 plus a sentinel, and ties each constant to
 * its protobuf descriptor. Every number lookup here (forNumber, the deprecated valueOf(int) and
 * the EnumLiteMap) ends in the single switch in forNumber. Descriptor lookups go through the
 * cached VALUES array by index. The outer class's static initializer parses serialized descriptor
 * data into a FileDescriptor and stores it in a static field, and the enum's getDescriptor reads
 * the first enum type from it, so every descriptor-based method depends on that initializer having
 * run.
 */
package com.miriren.common.entity.proto;

/**
 * Acts purely as a static holder: the nested enum and the file-level descriptor are its only
 * content.
 */
public final class Retcode {
    /**
     * Private, so no instances of the holder can exist; every member is static or nested.
     */
    private Retcode() {
    }

    /**
     * Has an empty body, so any registry passed in, including a full ExtensionRegistry forwarded
     * by the overload below, is left unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Full-registry overload; it forwards to the lite version, so both overloads end in the same
     * empty body.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // The cast decides overload resolution: ExtensionRegistry is a subclass of
        // ExtensionRegistryLite, so without it this call would bind to this same method and
        // recurse until the stack overflows.
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }

    /**
     * Protobuf enum {@code proto.RetCode}
     */
    public enum RetCode
            implements com.google.protobuf.ProtocolMessageEnum {
        /**
         * <code>RET_OK = 0;</code>
         */
        RET_OK(0),
        /**
         * <code>RET_Wait = 1;</code>
         */
        RET_Wait(1),
        /**
         * <code>RET_Dialog_OK = 2;</code>
         */
        RET_Dialog_OK(2),
        /**
         * <code>RET_Msg_Decode_Err = 3;</code>
         */
        RET_Msg_Decode_Err(3),
        /**
         * <code>RET_Dialog_WaitKey = 4;</code>
         */
        RET_Dialog_WaitKey(4),
        /**
         * <code>RET_Dialog_Opt_Self = 5;</code>
         */
        RET_Dialog_Opt_Self(5),
        /**
         * <code>RET_Dialog_Call_Self = 6;</code>
         */
        RET_Dialog_Call_Self(6),
        /**
         * <code>RET_System_Error = 7;</code>
         */
        RET_System_Error(7),
        /**
         * <code>RET_Dialog_Self_Info = 8;</code>
         */
        RET_Dialog_Self_Info(8),
        /**
         * <code>RET_Dialog_Target_Info = 9;</code>
         */
        RET_Dialog_Target_Info(9),
        /**
         * <code>RET_Dialog_Self_Login = 10;</code>
         */
        RET_Dialog_Self_Login(10),
        /**
         * <code>RET_Dialog_Target_Login = 11;</code>
         */
        RET_Dialog_Target_Login(11),
        /**
         * <code>RET_Dialog_AnchorID_Info = 12;</code>
         */
        RET_Dialog_AnchorID_Info(12),
        /**
         * <code>RET_NFind_Channel = 13;</code>
         */
        RET_NFind_Channel(13),
        /**
         * <code>RET_Channel_User_More2 = 14;</code>
         */
        RET_Channel_User_More2(14),
        /**
         * <code>RET_Channel_Must_Anchor = 15;</code>
         */
        RET_Channel_Must_Anchor(15),
        /**
         * <code>RET_Channel_Not_Allowed = 16;</code>
         */
        RET_Channel_Not_Allowed(16),
        /**
         * <code>RET_Channel_NFind_User = 17;</code>
         */
        RET_Channel_NFind_User(17),
        /**
         * <code>RET_Dialog_Target_NNone = 18;</code>
         */
        RET_Dialog_Target_NNone(18),
        /**
         * <code>RET_Channel_Media_Filed = 19;</code>
         */
        RET_Channel_Media_Filed(19),
        /**
         * <code>RET_Call_Term_Status_Normal = 20;</code>
         */
        RET_Call_Term_Status_Normal(20),
        /**
         * <code>RET_Call_Term_Status_Busy = 21;</code>
         */
        RET_Call_Term_Status_Busy(21),
        /**
         * <code>RET_Call_Term_Status_Decline = 22;</code>
         */
        RET_Call_Term_Status_Decline(22),
        /**
         * <code>RET_Channel_User_Status_Same = 23;</code>
         */
        RET_Channel_User_Status_Same(23),
        /**
         * <code>RET_Channel_User_Front_Status = 24;</code>
         */
        RET_Channel_User_Front_Status(24),
        /**
         * <code>RET_Channel_Close_TimeOut = 25;</code>
         */
        RET_Channel_Close_TimeOut(25),
        /**
         * <code>RET_Dialog_Company_ID_None = 26;</code>
         */
        RET_Dialog_Company_ID_None(26),
        /**
         * <code>RET_Dialog_Company_Limit = 27;</code>
         */
        RET_Dialog_Company_Limit(27),
        /**
         * <code>RET_Dialog_Company_User_Limit = 28;</code>
         */
        RET_Dialog_Company_User_Limit(28),
        /**
         * <code>RET_Dialog_Join_TimeOut = 29;</code>
         */
        RET_Dialog_Join_TimeOut(29),
        /**
         * <code>RET_Dialog_Meeting_TimeOut = 30;</code>
         */
        RET_Dialog_Meeting_TimeOut(30),
        /**
         * <code>RET_Mark_Channel_Multi_Errors = 31;</code>
         */
        RET_Mark_Channel_Multi_Errors(31),
        /**
         * <code>RET_Mark_Channel_Need_Owner = 32;</code>
         */
        RET_Mark_Channel_Need_Owner(32),
        /**
         * <code>RET_Mark_Channel_Not_Owner = 33;</code>
         */
        RET_Mark_Channel_Not_Owner(33),
        /**
         * <code>RET_Mark_Channel_Mutual_Exclusion = 34;</code>
         */
        RET_Mark_Channel_Mutual_Exclusion(34),
        /**
         * <code>RET_Record_Host_Unreachable = 35;</code>
         */
        RET_Record_Host_Unreachable(35),
        /**
         * <code>RET_Record_Type_Not_Support = 36;</code>
         */
        RET_Record_Type_Not_Support(36),
        /**
         * <code>RET_DB_Mongo_Session_Nil = 37;</code>
         */
        RET_DB_Mongo_Session_Nil(37),
        /**
         * <code>RET_DB_Mongo_Query_Err = 38;</code>
         */
        RET_DB_Mongo_Query_Err(38),
        /**
         * <code>RET_Record_Not_Find = 39;</code>
         */
        RET_Record_Not_Find(39),
        /**
         * <code>RET_Record_Has_Find = 40;</code>
         */
        RET_Record_Has_Find(40),
        /**
         * <code>RET_Push_Is_Nil = 41;</code>
         */
        RET_Push_Is_Nil(41),
        /**
         * <code>RET_Gate_Is_Nil = 42;</code>
         */
        RET_Gate_Is_Nil(42),
        /**
         * <code>RET_Gate_User_Aimed = 43;</code>
         */
        RET_Gate_User_Aimed(43),
        /**
         * <code>RET_Gate_User_Aim_Fail = 44;</code>
         */
        RET_Gate_User_Aim_Fail(44),
        /**
         * <code>RET_Channel_User_Was_Removed = 45;</code>
         */
        RET_Channel_User_Was_Removed(45),
        /**
         * Sentinel with number -1 that has no case in forNumber, so forNumber(-1) yields null
         * rather than this constant; in the code shown only valueOf(EnumValueDescriptor) returns
         * it, and getNumber refuses to report its number.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>RET_OK = 0;</code>
         */
        public static final int RET_OK_VALUE = 0;
        /**
         * <code>RET_Wait = 1;</code>
         */
        public static final int RET_Wait_VALUE = 1;
        /**
         * <code>RET_Dialog_OK = 2;</code>
         */
        public static final int RET_Dialog_OK_VALUE = 2;
        /**
         * <code>RET_Msg_Decode_Err = 3;</code>
         */
        public static final int RET_Msg_Decode_Err_VALUE = 3;
        /**
         * <code>RET_Dialog_WaitKey = 4;</code>
         */
        public static final int RET_Dialog_WaitKey_VALUE = 4;
        /**
         * <code>RET_Dialog_Opt_Self = 5;</code>
         */
        public static final int RET_Dialog_Opt_Self_VALUE = 5;
        /**
         * <code>RET_Dialog_Call_Self = 6;</code>
         */
        public static final int RET_Dialog_Call_Self_VALUE = 6;
        /**
         * <code>RET_System_Error = 7;</code>
         */
        public static final int RET_System_Error_VALUE = 7;
        /**
         * <code>RET_Dialog_Self_Info = 8;</code>
         */
        public static final int RET_Dialog_Self_Info_VALUE = 8;
        /**
         * <code>RET_Dialog_Target_Info = 9;</code>
         */
        public static final int RET_Dialog_Target_Info_VALUE = 9;
        /**
         * <code>RET_Dialog_Self_Login = 10;</code>
         */
        public static final int RET_Dialog_Self_Login_VALUE = 10;
        /**
         * <code>RET_Dialog_Target_Login = 11;</code>
         */
        public static final int RET_Dialog_Target_Login_VALUE = 11;
        /**
         * <code>RET_Dialog_AnchorID_Info = 12;</code>
         */
        public static final int RET_Dialog_AnchorID_Info_VALUE = 12;
        /**
         * <code>RET_NFind_Channel = 13;</code>
         */
        public static final int RET_NFind_Channel_VALUE = 13;
        /**
         * <code>RET_Channel_User_More2 = 14;</code>
         */
        public static final int RET_Channel_User_More2_VALUE = 14;
        /**
         * <code>RET_Channel_Must_Anchor = 15;</code>
         */
        public static final int RET_Channel_Must_Anchor_VALUE = 15;
        /**
         * <code>RET_Channel_Not_Allowed = 16;</code>
         */
        public static final int RET_Channel_Not_Allowed_VALUE = 16;
        /**
         * <code>RET_Channel_NFind_User = 17;</code>
         */
        public static final int RET_Channel_NFind_User_VALUE = 17;
        /**
         * <code>RET_Dialog_Target_NNone = 18;</code>
         */
        public static final int RET_Dialog_Target_NNone_VALUE = 18;
        /**
         * <code>RET_Channel_Media_Filed = 19;</code>
         */
        public static final int RET_Channel_Media_Filed_VALUE = 19;
        /**
         * <code>RET_Call_Term_Status_Normal = 20;</code>
         */
        public static final int RET_Call_Term_Status_Normal_VALUE = 20;
        /**
         * <code>RET_Call_Term_Status_Busy = 21;</code>
         */
        public static final int RET_Call_Term_Status_Busy_VALUE = 21;
        /**
         * <code>RET_Call_Term_Status_Decline = 22;</code>
         */
        public static final int RET_Call_Term_Status_Decline_VALUE = 22;
        /**
         * <code>RET_Channel_User_Status_Same = 23;</code>
         */
        public static final int RET_Channel_User_Status_Same_VALUE = 23;
        /**
         * <code>RET_Channel_User_Front_Status = 24;</code>
         */
        public static final int RET_Channel_User_Front_Status_VALUE = 24;
        /**
         * <code>RET_Channel_Close_TimeOut = 25;</code>
         */
        public static final int RET_Channel_Close_TimeOut_VALUE = 25;
        /**
         * <code>RET_Dialog_Company_ID_None = 26;</code>
         */
        public static final int RET_Dialog_Company_ID_None_VALUE = 26;
        /**
         * <code>RET_Dialog_Company_Limit = 27;</code>
         */
        public static final int RET_Dialog_Company_Limit_VALUE = 27;
        /**
         * <code>RET_Dialog_Company_User_Limit = 28;</code>
         */
        public static final int RET_Dialog_Company_User_Limit_VALUE = 28;
        /**
         * <code>RET_Dialog_Join_TimeOut = 29;</code>
         */
        public static final int RET_Dialog_Join_TimeOut_VALUE = 29;
        /**
         * <code>RET_Dialog_Meeting_TimeOut = 30;</code>
         */
        public static final int RET_Dialog_Meeting_TimeOut_VALUE = 30;
        /**
         * <code>RET_Mark_Channel_Multi_Errors = 31;</code>
         */
        public static final int RET_Mark_Channel_Multi_Errors_VALUE = 31;
        /**
         * <code>RET_Mark_Channel_Need_Owner = 32;</code>
         */
        public static final int RET_Mark_Channel_Need_Owner_VALUE = 32;
        /**
         * <code>RET_Mark_Channel_Not_Owner = 33;</code>
         */
        public static final int RET_Mark_Channel_Not_Owner_VALUE = 33;
        /**
         * <code>RET_Mark_Channel_Mutual_Exclusion = 34;</code>
         */
        public static final int RET_Mark_Channel_Mutual_Exclusion_VALUE = 34;
        /**
         * <code>RET_Record_Host_Unreachable = 35;</code>
         */
        public static final int RET_Record_Host_Unreachable_VALUE = 35;
        /**
         * <code>RET_Record_Type_Not_Support = 36;</code>
         */
        public static final int RET_Record_Type_Not_Support_VALUE = 36;
        /**
         * <code>RET_DB_Mongo_Session_Nil = 37;</code>
         */
        public static final int RET_DB_Mongo_Session_Nil_VALUE = 37;
        /**
         * <code>RET_DB_Mongo_Query_Err = 38;</code>
         */
        public static final int RET_DB_Mongo_Query_Err_VALUE = 38;
        /**
         * <code>RET_Record_Not_Find = 39;</code>
         */
        public static final int RET_Record_Not_Find_VALUE = 39;
        /**
         * <code>RET_Record_Has_Find = 40;</code>
         */
        public static final int RET_Record_Has_Find_VALUE = 40;
        /**
         * <code>RET_Push_Is_Nil = 41;</code>
         */
        public static final int RET_Push_Is_Nil_VALUE = 41;
        /**
         * <code>RET_Gate_Is_Nil = 42;</code>
         */
        public static final int RET_Gate_Is_Nil_VALUE = 42;
        /**
         * <code>RET_Gate_User_Aimed = 43;</code>
         */
        public static final int RET_Gate_User_Aimed_VALUE = 43;
        /**
         * <code>RET_Gate_User_Aim_Fail = 44;</code>
         */
        public static final int RET_Gate_User_Aim_Fail_VALUE = 44;
        /**
         * <code>RET_Channel_User_Was_Removed = 45;</code>
         */
        public static final int RET_Channel_User_Was_Removed_VALUE = 45;


        /**
         * Returns the number held in value, e.g. 21 for RET_Call_Term_Status_Busy; callers that
         * may hold UNRECOGNIZED must check for it first or be ready for the exception.
         */
        public final int getNumber() {
            // Identity comparison suffices because enum constants are singletons; this check is
            // what keeps -1 from ever being returned.
            if (this == UNRECOGNIZED) {
                // The message carries no number because the sentinel has no valid one to report.
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            // For each declared constant this is the number passed to its constructor and matched
            // by forNumber, so forNumber(c.getNumber()) returns c for every constant except
            // UNRECOGNIZED.
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @java.lang.Deprecated
        public static RetCode valueOf(int value) {
            // Pure delegation, so it shares forNumber's null result for unknown numbers; only the
            // name differs.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static RetCode forNumber(int value) {
            // One case per declared constant, mapping each number 0 to 45 to the constant built
            // with it; adding a constant without adding a case here makes its number resolve to
            // null. Example: forNumber(22) returns RET_Call_Term_Status_Decline.
            switch (value) {
                case 0:
                    return RET_OK;
                case 1:
                    return RET_Wait;
                case 2:
                    return RET_Dialog_OK;
                case 3:
                    return RET_Msg_Decode_Err;
                case 4:
                    return RET_Dialog_WaitKey;
                case 5:
                    return RET_Dialog_Opt_Self;
                case 6:
                    return RET_Dialog_Call_Self;
                case 7:
                    return RET_System_Error;
                case 8:
                    return RET_Dialog_Self_Info;
                case 9:
                    return RET_Dialog_Target_Info;
                case 10:
                    return RET_Dialog_Self_Login;
                case 11:
                    return RET_Dialog_Target_Login;
                case 12:
                    return RET_Dialog_AnchorID_Info;
                case 13:
                    return RET_NFind_Channel;
                case 14:
                    return RET_Channel_User_More2;
                case 15:
                    return RET_Channel_Must_Anchor;
                case 16:
                    return RET_Channel_Not_Allowed;
                case 17:
                    return RET_Channel_NFind_User;
                case 18:
                    return RET_Dialog_Target_NNone;
                case 19:
                    return RET_Channel_Media_Filed;
                case 20:
                    return RET_Call_Term_Status_Normal;
                case 21:
                    return RET_Call_Term_Status_Busy;
                case 22:
                    return RET_Call_Term_Status_Decline;
                case 23:
                    return RET_Channel_User_Status_Same;
                case 24:
                    return RET_Channel_User_Front_Status;
                case 25:
                    return RET_Channel_Close_TimeOut;
                case 26:
                    return RET_Dialog_Company_ID_None;
                case 27:
                    return RET_Dialog_Company_Limit;
                case 28:
                    return RET_Dialog_Company_User_Limit;
                case 29:
                    return RET_Dialog_Join_TimeOut;
                case 30:
                    return RET_Dialog_Meeting_TimeOut;
                case 31:
                    return RET_Mark_Channel_Multi_Errors;
                case 32:
                    return RET_Mark_Channel_Need_Owner;
                case 33:
                    return RET_Mark_Channel_Not_Owner;
                case 34:
                    return RET_Mark_Channel_Mutual_Exclusion;
                case 35:
                    return RET_Record_Host_Unreachable;
                case 36:
                    return RET_Record_Type_Not_Support;
                case 37:
                    return RET_DB_Mongo_Session_Nil;
                case 38:
                    return RET_DB_Mongo_Query_Err;
                case 39:
                    return RET_Record_Not_Find;
                case 40:
                    return RET_Record_Has_Find;
                case 41:
                    return RET_Push_Is_Nil;
                case 42:
                    return RET_Gate_Is_Nil;
                case 43:
                    return RET_Gate_User_Aimed;
                case 44:
                    return RET_Gate_User_Aim_Fail;
                case 45:
                    return RET_Channel_User_Was_Removed;
                // Covers every number outside 0..45, including negatives and -1 itself;
                // forNumber(46) and forNumber(-1) both land here.
                default:
                    // Returns null rather than throwing or returning UNRECOGNIZED, so callers must
                    // null-check before calling getNumber or any other instance method on the
                    // result.
                    return null;
            }
        }

        /**
         * Exposes the shared number-to-constant map; the same instance is returned on every call.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<RetCode>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Anonymous EnumLiteMap kept in one static field; it adds no lookup of its own and so
         * gives null for exactly the numbers forNumber does.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                RetCode> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<RetCode>() {
                    // Forwards to forNumber, e.g. 41 gives RET_Push_Is_Nil and 100 gives null.
                    public RetCode findValueByNumber(int number) {
                        return RetCode.forNumber(number);
                    }
                };

        /**
         * Finds this constant's descriptor by position: the ordinal indexes the descriptor's value
         * list, so the declaration order of the constants must match the order of values in the
         * descriptor, e.g. RET_Wait with ordinal 1 reads entry 1.
         */
        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        /**
         * Instance form of the static getDescriptor, returning the same EnumDescriptor for every
         * constant.
         */
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Resolves through the outer class, so the first call triggers Retcode's static
         * initializer if it has not yet run.
         */
        public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // Index 0 picks the first enum type declared in the file descriptor; the code relies
            // on this enum being that first entry.
            return Retcode.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached once because values() builds a fresh array on each call;
         * valueOf(EnumValueDescriptor) indexes into this copy, and nothing here writes to it.
         */
        private static final RetCode[] VALUES = values();

        /**
         * Converts a descriptor entry back to a constant, the inverse of getValueDescriptor.
         */
        public static RetCode valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // Reference comparison: the value descriptor must belong to this exact EnumDescriptor
            // instance, so one from another enum type is rejected even if its index would be in
            // range.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 yields the sentinel; this is the only path shown that produces
            // UNRECOGNIZED.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            // Relies on descriptor index equalling ordinal, e.g. a descriptor with index 3 returns
            // RET_Msg_Decode_Err; an index past the array end would throw
            // ArrayIndexOutOfBoundsException.
            return VALUES[desc.getIndex()];
        }

        /**
         * Number fixed at construction; for UNRECOGNIZED it is -1, which getNumber never hands
         * out.
         */
        private final int value;

        /**
         * Enum constructors are implicitly private; each constant passes its declared number here
         * and it never changes afterwards.
         */
        private RetCode(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:proto.RetCode)
    }


    /**
     * Returns the file descriptor built during static initialization; RetCode.getDescriptor
     * navigates down from this root.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    /**
     * Not final because it is assigned inside the assigner callback rather than directly in the
     * initializer; it stays null until that callback runs.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor data split across concatenated literals, with escape sequences
        // carrying raw byte values one per char, which the library parses as a binary descriptor.
        // It must stay consistent with the constants above, since ordinals and numbers are matched
        // against it.
        java.lang.String[] descriptorData = {
                "\n\024client/retcode.proto\022\005proto*\234\n\n\007RetCo" +
                        "de\022\n\n\006RET_OK\020\000\022\014\n\010RET_Wait\020\001\022\021\n\rRET_Di" +
                        "alog_OK\020\002\022\026\n\022RET_Msg_Decode_Err\020\003\022\026\n\022RE" +
                        "T_Dialog_WaitKey\020\004\022\027\n\023RET_Dialog_Opt_Se" +
                        "lf\020\005\022\030\n\024RET_Dialog_Call_Self\020\006\022\024\n\020RET_Sy" +
                        "stem_Error\020\007\022\030\n\024RET_Dialog_Self_Info\020\010\022\032" +
                        "\n\026RET_Dialog_Target_Info\020\t\022\031\n\025RET_Dialog" +
                        "_Self_Login\020\n\022\033\n\027RET_Dialog_Target_Login" +
                        "\020\013\022\034\n\030RET_Dialog_AnchorID_Info\020\f\022\025\n\021RET_" +
                        "NFind_Channel\020\r\022\032\n\026RET_Channel_User_More2" +
                        "\020\016\022\033\n\027RET_Channel_Must_Anchor\020\017\022\033\n\027RET_" +
                        "Channel_Not_Allowed\020\020\022\032\n\026RET_Channel_NFin" +
                        "d_User\020\021\022\033\n\027RET_Dialog_Target_NNone\020\022\022\033" +
                        "\n\027RET_Channel_Media_Filed\020\023\022\037\n\033RET_Call_" +
                        "Term_Status_Normal\020\024\022\035\n\031RET_Call_Term_Sta" +
                        "tus_Busy\020\025\022 \n\034RET_Call_Term_Status_Decline" +
                        "\020\026\022 \n\034RET_Channel_User_Status_Same\020\027\022!\n\035" +
                        "RET_Channel_User_Front_Status\020\030\022\035\n\031RET_Ch" +
                        "annel_Close_TimeOut\020\031\022\036\n\032RET_Dialog_Compan" +
                        "y_ID_None\020\032\022\034\n\030RET_Dialog_Company_Limit" +
                        "\020\033\022!\n\035RET_Dialog_Company_User_Limit\020\034\022\033" +
                        "\n\027RET_Dialog_Join_TimeOut\020\035\022\036\n\032RET_Dialog" +
                        "_Meeting_TimeOut\020\036\022!\n\035RET_Mark_Channel_Mul" +
                        "ti_Errors\020\037\022\037\n\033RET_Mark_Channel_Need_Owne" +
                        "r\020 \022\036\n\032RET_Mark_Channel_Not_Owner\020!\022%\n!RE" +
                        "T_Mark_Channel_Mutual_Exclusion\020\"\022\037\n\033RET_" +
                        "Record_Host_Unreachable\020#\022\037\n\033RET_Record_Ty" +
                        "pe_Not_Support\020$\022\034\n\030RET_DB_Mongo_Session_N" +
                        "il\020%\022\032\n\026RET_DB_Mongo_Query_Err\020&\022\027\n\023RET_" +
                        "Record_Not_Find\020\'\022\027\n\023RET_Record" +
                        "_Has_Find\020(\022\023\n\017RET_Push_Is_Nil\020)\022\023\n\017RET_" +
                        "Gate_Is_Nil\020*\022\027\n\023RET_Gate_User_Aimed\020+\022\032" +
                        "\n\026RET_Gate_User_Aim_Fail\020,\022 \n\034RET_Channel" +
                        "_User_Was_Removed\020-B\003\370\001\001b\006proto3"
        };
        // Callback handed to the builder; it receives the parsed root descriptor and is the only
        // place the static field is written.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
                        // Stores the root so getDescriptor can return it once initialization
                        // finishes.
                        descriptor = root;
                        // Returning null supplies no extension registry to the builder.
                        return null;
                    }
                };
        // Builds the FileDescriptor from the data with an empty dependency array, so it links to
        // no other file descriptor, then invokes the assigner; this runs during class
        // initialization, before any descriptor-based method can return.
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[]{
                }, assigner);
    }
    // @@protoc_insertion_point(outer_class_scope)
}
