/*
 * Defines the protocol's message-type identifiers as a protobuf enum and builds the file
 * descriptor that lets the protobuf runtime reflect on them. When the class is initialized, the
 * static block hands a serialized descriptor to the protobuf library, and the library's callback
 * stores the result in the private descriptor field. Each descriptor lookup in MessageIds goes
 * through Message.getDescriptor(), so the first such call triggers that initialization. MessageIds
 * converts between constants and integer wire numbers in both directions: getNumber reads the
 * stored number, while forNumber and the value map turn a number back into a constant or null. The
 * reflection methods assume the enum's declaration order matches the value order inside the
 * descriptor, because they use ordinals and descriptor indices interchangeably.
 */
package com.miriren.common.entity.proto;

public final  class Message {
  /**
   * No instances are needed, because the class only holds the static descriptor and the nested
   * enum.
   */
  private Message() {}
  static {
    // Serialized form of the file descriptor, split into string literals that the protobuf library
    // joins and parses, with each character standing for one byte. Edits here must stay in step
    // with the MessageIds constants, because getValueDescriptor and valueOf(EnumValueDescriptor)
    // index the parsed values by the enum's ordinals.
    java.lang.String[] descriptorData = {
      "\n\024client/message.proto\022\005proto*\216\036\n\nMessa" +
      "geIds\022\023\n\017MSG_DEFINE_NONE\020\000\022\025\n\021MSG_DEFIN" +
      "E_RESULT\020f\022\026\n\021MSG_TRANS_MESSAGE\020\315\010\022\025\n\020MS" +
      "G_CHAT_REQUEST\020\321\017\022\026\n\021MSG_CHAT_RESPONSE\020" +
      "\322\017\022\026\n\021MSG_CHAT_SYNCGATE\020\323\017\022\034\n\027MSG_CHANN" +
      "EL_CREATNOTIFY\020\324\017\022\034\n\027MSG_CHANNEL_CLOSENO" +
      "TIFY\020\325\017\022\034\n\027MSG_CHANNEL_JOINREQUEST\020\326\017\022\035\n" +
      "\030MSG_CHANNEL_JOINRESPONSE\020\327\017\022\035\n\030MSG_CHAN" +
      "NEL_SYNCUCTRLREQ\020\332\017\022\035\n\030MSG_CHANNEL_SYNCUC" +
      "TRLRSP\020\333\017\022\035\n\030MSG_CHANNEL_SYNCCCTRLREQ\020\334\017\022" +
      "\035\n\030MSG_CHANNEL_SYNCCCTRLRSP\020\335\017\022\027\n\022MSG_DIA" +
      "LOG_REQUEST\020\336\017\022\030\n\023MSG_DIALOG_RESPONSE\020\337" +
      "\017\022\034\n\027MSG_DIALOG_RELAYREQUEST\020\340\017\022\035\n\030MSG_D" +
      "IALOG_RELAYRESPONSE\020\341\017\022\035\n\030MSG_CHANNEL_CL" +
      "OSEREQUEST\020\342\017\022\036\n\031MSG_CHANNEL_CLOSERESPONS" +
      "E\020\343\017\022\033\n\026MSG_CHANNEL_USERNOTIFY\020\344\017\022\035\n\030MSG_" +
      "CHANNEL_STALKREQUEST\020\345\017\022\036\n\031MSG_CHANNEL_ST" +
      "ALKRESPONSE\020\346\017\022\036\n\031MSG_CHANNEL_INVITEREQUE" +
      "ST\020\350\017\022\037\n\032MSG_CHANNEL_INVITERESPONSE\020\351\017\022\037" +
      "\n\032MSG_CHANNEL_REPULSEREQUEST\020\352\017\022 \n\033MSG_CH" +
      "ANNEL_REPULSERESPONSE\020\353\017\022$\n\037MSG_CHANNEL_" +
      "CHANNELCHANGENOTIFY\020\354\017\022\037\n\032MSG_CHANNEL_CH" +
      "ANNELINFOREQ\020\355\017\022\037\n\032MSG_CHANNEL_CHANNELINF" +
      "ORSP\020\356\017\022\"\n\035MSG_CHANNEL_CHANNELMSGSENDREQ\020" +
      "\213\'\022\"\n\035MSG_CHANNEL_CHANNELMSGSENDRSP\020\360\017\022#\n" +
      "\036MSG_CHANNEL_CHANNELMSGRELAYNTY\020\214\'\022\032\n\025MSG" +
      "_GATE_TRANSREQUEST\020\265\020\022\027\n\022MSG_GATE_SETAIM" +
      "SRV\020\266\020\022\025\n\020MSG_GATE_TICKREQ\020\267\020\022\025\n\020MSG_GATE" +
      "_TICKRSP\020\270\020\022\032\n\025MSG_GATE_C2CBUFFERREQ\020\271\020\022\035" +
      "\n\030MSG_GATE_C2CBUFFERNOTIFY\020\272\020\022\034\n\027MSG_GATE" +
      "_C2CBUFFERSDREQ\020\273\020\022\027\n\022MSG_GATE_SETAIMRSP\020" +
      "\274\020\022\030\n\023MSG_GATE_OFFGATEREQ\020\275\020\022\032\n\025MSG_GATE_" +
      "C2CBUFFERRSP\020\276\020\022\035\n\030MSG_GATE_C2CBUFFERRECI" +
      "PT\020\277\020\022\026\n\021MSG_USER_STATEREQ\020\231\021\022\026\n\021MSG_USER" +
      "_STATERSP\020\232\021\022\025\n\020MSG_TICK_REQUEST\020\233\021\022\026\n\021MS" +
      "G_TICK_RESPONSE\020\234\021\022\027\n\022MSG_USER_ONLINEREQ" +
      "\020\235\021\022\027\n\022MSG_USER_RELOADREQ\020\236\021\022\030\n\023MSG_USER" +
      "_OFFLINEREQ\020\237\021\022&\n!MSG_USER_GETUSERTALKING" +
      "CHANNELREQ\020\240\021\022&\n!MSG_USER_GETUSERTALKINGC" +
      "HANNELRSP\020\241\021\022\"\n\035MSG_USER_USERLASTSTATUSNO" +
      "TIFY\020\242\021\022\027\n\022MSG_USER_ONLINERSP\020\243\021\022\023\n\016MSG_C" +
      "ONFIG_REQ\020\375\021\022\023\n\016MSG_CONFIG_RSP\020\376\021\022\025\n\020MSG_" +
      "CSYNC_NOTIFY\020\341\022\022\035\n\030MSG_CSYNC_SYNCMARKNOT" +
      "IFY\020\342\022\022\033\n\026MSG_CSYNC_FREEZENOTIFY\020\343\022\022\035\n\030M" +
      "SG_CSYNC_DRAWDATANOTIFY\020\344\022\022\037\n\032MSG_CSYNC_" +
      "CAMERAZOOMNOTIFY\020\345\022\022 \n\033MSG_CSYNC_CAMERAFO" +
      "CUSNOTIFY\020\346\022\022\037\n\032MSG_CSYNC_DRAWREVOKENOTI" +
      "FY\020\347\022\022\036\n\031MSG_CSYNC_DRAWCLEARNOTIFY\020\350\022\022$\n" +
      "\037MSG_CSYNC_WHITEBOARDIMAGENOTIFY\020\351\022\022 \n\033MS" +
      "G_CSYNC_DRAWDATAWEBNOTIFY\020\352\022\022\026\n\021MSG_CSYN" +
      "C_WEBDATA\020\353\022\022\034\n\027MSG_CSYNC_REMOTECONTROL\020\354" +
      "\022\022\036\n\031MSG_CSYNC_TRACKDATANOFITY\020\355\022\022#\n\036MSG" +
      "_CHANNELMARKDATA_FREEZEDATA\020\356\022\022!\n\034MSG_CH" +
      "ANNELMARKDATA_MARKDATA\020\357\022\022\037\n\032MSG_CSYNC_P" +
      "ORTALDATANOTIFY\020\361\022\022\"\n\035MSG_CSYNC_DRAWDATA" +
      "ARRAYNOTIFY\020\362\022\022\035\n\030MSG_RECORD_CREATEREQUEST" +
      "\020\305\023\022\036\n\031MSG_RECORD_CREATERESPONSE\020\306\023\022\035\n\030M" +
      "SG_RECORD_REMOVEREQUEST\020\307\023\022\036\n\031MSG_RECORD_" +
      "REMOVERESPONSE\020\310\023\022\034\n\027MSG_RECORD_QUERYREQU" +
      "EST\020\311\023\022\035\n\030MSG_RECORD_QUERYRESPONSE\020\312\023\022\033\n\026" +
      "MSG_GRECORD_URLREQUEST\020\313\023\022\034\n\027MSG_GRECORD_U" +
      "RLRESPONSE\020\314\023\022\035\n\030MSG_GRECORD_EVENTREQUEST\020" +
      "\315\023\022\036\n\031MSG_GRECORD_EVENTRESPONSE\020\316\023\022\030\n\023MSG" +
      "_CALLLOG_REQUEST\020\317\023\022\031\n\024MSG_CALLLOG_RESPON" +
      "SE\020\320\023\022\031\n\024MSG_PUSH_TOKENREPORT\020\251\024\022\031\n\024MSG_" +
      "PUSH_PUSHREQUEST\020\252\024\022\031\n\024MSG_PUSH_TOKENREPE" +
      "AL\020\253\024\022\032\n\025MSG_PUSH_DEVICEREPEAL\020\254\024\022\032\n\025MSG" +
      "_PUSH_CLIENTLOGNTY\020\255\024\022#\n\036MSG_PUSH_STARTLI" +
      "VINGPUSHNOTIFY\020\256\024\022\030\n\023MSG_FOUNDATION_TEXT" +
      "\020\215\025\022\031\n\024MSG_FOUNDATION_IMAGE\020\216\025\022\025\n\020MSG_DEF" +
      "INE_ERROR\020\271\027\022\027\n\022MSG_IM_KEEPLIVEREQ\020\241\037\022\027\n\022" +
      "MSG_IM_KEEPLIVERSP\020\242\037\022\027\n\022MSG_IM_ACCESSIM" +
      "REQ\020\243\037\022\027\n\022MSG_IM_ACCESSIMRSP\020\244\037\022\025\n\020MSG_IM" +
      "_EXITIMNTY\020\245\037\022\033\n\026MSG_IM_GROUPCHECKINREQ\020\246" +
      "\037\022\033\n\026MSG_IM_GROUPCHECKINRSP\020\247\037\022%\n MSG_IM_" +
      "GROUPRECENTOFFLINEMSGSNTY\020\250\037\022\033\n\026MSG_IM_G" +
      "ROUPMSGSENDREQ\020\251\037\022\033\n\026MSG_IM_GROUPMSGSEND" +
      "RSP\020\252\037\022\034\n\027MSG_IM_GROUPMSGRELAYNTY\020\253\037\022 \n\033" +
      "MSG_IM_GROUPMSGRELAYRECEIPT\020\254\037\022\036\n\031MSG_IM_" +
      "GROUPMSGRECEIPTACK\020\255\037\022 \n\033MSG_IM_GROUPSTA" +
      "TUSCHANGENTY\020\256\037\022\036\n\031MSG_IM_USERSESSIONCTRL" +
      "NTY\020\257\037\022\037\n\032MSG_IM_USERSTATUSCHANGENTY\020\260\037\022\034" +
      "\n\027MSG_IM_GETUSERSTATUSREQ\020\261\037\022\034\n\027MSG_IM_GE" +
      "TUSERSTATUSRSP\020\262\037\022\037\n\032MSG_IM_SYNCGROUPMSG" +
      "TODBNTY\020\263\037\022&\n!MSG_IM_SYNCGROUPMSGRECEIPTT" +
      "ODBNTY\020\264\037\022!\n\034MSG_IM_GETGROUPMSGSFROMDBREQ" +
      "\020\265\037\022!\n\034MSG_IM_GETGROUPMSGSFROMDBRSP\020\266\037\022\037\n" +
      "\032MSG_IM_LIVESTATUSREPORTREQ\020\267\037\022\037\n\032MSG_IM_" +
      "LIVESTATUSREPORTRSP\020\270\037\022%\n MSG_HISRTC_CRE" +
      "ATECHANNELEVENTNTY\020\211\'\022%\n MSG_HISRTC_DELET" +
      "ECHANNELEVENTNTY\020\212\'\022#\n\036MSG_HISRTC_JOINCHA" +
      "NNELEVENTNTY\020\221\'\022$\n\037MSG_HISRTC_LEAVECHANNE" +
      "LEVENTNTY\020\222\'\022\"\n\035MSG_HISRTC_DEVICECTRLEVEN" +
      "TNTY\020\215\'\022\"\n\035MSG_HISRTC_WHITEBOARDEVENTNTY\020" +
      "\216\'\022\"\n\035MSG_HISRTC_MARKNOTIFYEVENTNTY\020\217\'\022 \n" +
      "\033MSG_HISRTC_GRAFFITIEVENTNTY\020\220\'B\003\370\001\001b\006pro",
      "to3"
    };
    // The library invokes this callback once the descriptor has been built, and it is the only
    // code that writes the static descriptor field.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
      public com.google.protobuf.ExtensionRegistry assignDescriptors(
          com.google.protobuf.Descriptors.FileDescriptor root) {
        // Storing the built descriptor here is what makes getDescriptor() return a value once
        // class initialization has finished.
        descriptor = root;
        // Returning null tells the library there is no extension registry to apply, which matches
        // registerAllExtensions registering nothing.
        return null;
      }
    };
    // Builds the descriptor from the serialized data with an empty dependency array, so the file
    // relies on no other descriptor files. If the data fails to parse or validate, the library
    // throws, and class initialization fails with it.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }

  /**
   * This field has no initializer and must stay that way. Static initializers run in textual
   * order, so an explicit '= null' here would run after the static block and erase the descriptor
   * that the assigner stored.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  /**
   * Calling this triggers class initialization if it has not happened yet, which builds and stores
   * the descriptor before the field is read.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * The body is empty, so any registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast is required: ExtensionRegistry extends ExtensionRegistryLite, so without it
    // overload resolution would pick this same method and recurse until the stack overflows.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Protobuf enum {@code proto.MessageIds}
   */
  public enum MessageIds
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * MSG_DEFINE_NONE = 0;
     */
    MSG_DEFINE_NONE(0),
    /**
     * Each constant's argument is its wire number, which the private constructor keeps and
     * getNumber returns. Declaration order sets the ordinal, and the reflection methods below
     * treat the ordinal as an index into the descriptor's value list, so constants must not be
     * reordered here without the descriptor changing to match.
     */
    MSG_DEFINE_RESULT(102),
    MSG_TRANS_MESSAGE(1101),
    MSG_CHAT_REQUEST(2001),
    MSG_CHAT_RESPONSE(2002),
    MSG_CHAT_SYNCGATE(2003),
    MSG_CHANNEL_CREATNOTIFY(2004),
    MSG_CHANNEL_CLOSENOTIFY(2005),
    MSG_CHANNEL_JOINREQUEST(2006),
    MSG_CHANNEL_JOINRESPONSE(2007),
    /**
     * Numbers 2008 and 2009 have no constant, so forNumber(2008) falls through to the default
     * branch and returns null.
     */
    MSG_CHANNEL_SYNCUCTRLREQ(2010),
    MSG_CHANNEL_SYNCUCTRLRSP(2011),
    MSG_CHANNEL_SYNCCCTRLREQ(2012),
    MSG_CHANNEL_SYNCCCTRLRSP(2013),
    MSG_DIALOG_REQUEST(2014),
    MSG_DIALOG_RESPONSE(2015),
    MSG_DIALOG_RELAYREQUEST(2016),
    MSG_DIALOG_RELAYRESPONSE(2017),
    MSG_CHANNEL_CLOSEREQUEST(2018),
    MSG_CHANNEL_CLOSERESPONSE(2019),
    MSG_CHANNEL_USERNOTIFY(2020),
    MSG_CHANNEL_STALKREQUEST(2021),
    MSG_CHANNEL_STALKRESPONSE(2022),
    /**
     * 2023 is skipped between 2022 and 2024, so an incoming 2023 maps to null through forNumber.
     */
    MSG_CHANNEL_INVITEREQUEST(2024),
    MSG_CHANNEL_INVITERESPONSE(2025),
    MSG_CHANNEL_REPULSEREQUEST(2026),
    MSG_CHANNEL_REPULSERESPONSE(2027),
    MSG_CHANNEL_CHANNELCHANGENOTIFY(2028),
    MSG_CHANNEL_CHANNELINFOREQ(2029),
    MSG_CHANNEL_CHANNELINFORSP(2030),
    /**
     * This constant and the relay constant two lines down use 5003 and 5004 rather than a number
     * in the 2000 range. Lookups go by number, so forNumber(5003) returns this constant even
     * though it is declared among the 2000s, and forNumber(2031) returns null.
     */
    MSG_CHANNEL_CHANNELMSGSENDREQ(5003),
    MSG_CHANNEL_CHANNELMSGSENDRSP(2032),
    MSG_CHANNEL_CHANNELMSGRELAYNTY(5004),
    MSG_GATE_TRANSREQUEST(2101),
    MSG_GATE_SETAIMSRV(2102),
    MSG_GATE_TICKREQ(2103),
    MSG_GATE_TICKRSP(2104),
    MSG_GATE_C2CBUFFERREQ(2105),
    MSG_GATE_C2CBUFFERNOTIFY(2106),
    MSG_GATE_C2CBUFFERSDREQ(2107),
    MSG_GATE_SETAIMRSP(2108),
    MSG_GATE_OFFGATEREQ(2109),
    MSG_GATE_C2CBUFFERRSP(2110),
    MSG_GATE_C2CBUFFERRECIPT(2111),
    MSG_USER_STATEREQ(2201),
    MSG_USER_STATERSP(2202),
    MSG_TICK_REQUEST(2203),
    MSG_TICK_RESPONSE(2204),
    MSG_USER_ONLINEREQ(2205),
    MSG_USER_RELOADREQ(2206),
    MSG_USER_OFFLINEREQ(2207),
    MSG_USER_GETUSERTALKINGCHANNELREQ(2208),
    MSG_USER_GETUSERTALKINGCHANNELRSP(2209),
    MSG_USER_USERLASTSTATUSNOTIFY(2210),
    MSG_USER_ONLINERSP(2211),
    MSG_CONFIG_REQ(2301),
    MSG_CONFIG_RSP(2302),
    MSG_CSYNC_NOTIFY(2401),
    MSG_CSYNC_SYNCMARKNOTIFY(2402),
    MSG_CSYNC_FREEZENOTIFY(2403),
    MSG_CSYNC_DRAWDATANOTIFY(2404),
    MSG_CSYNC_CAMERAZOOMNOTIFY(2405),
    MSG_CSYNC_CAMERAFOCUSNOTIFY(2406),
    MSG_CSYNC_DRAWREVOKENOTIFY(2407),
    MSG_CSYNC_DRAWCLEARNOTIFY(2408),
    MSG_CSYNC_WHITEBOARDIMAGENOTIFY(2409),
    MSG_CSYNC_DRAWDATAWEBNOTIFY(2410),
    MSG_CSYNC_WEBDATA(2411),
    MSG_CSYNC_REMOTECONTROL(2412),
    MSG_CSYNC_TRACKDATANOFITY(2413),
    MSG_CHANNELMARKDATA_FREEZEDATA(2414),
    MSG_CHANNELMARKDATA_MARKDATA(2415),
    /**
     * 2416 has no constant, and the sequence resumes at 2417.
     */
    MSG_CSYNC_PORTALDATANOTIFY(2417),
    MSG_CSYNC_DRAWDATAARRAYNOTIFY(2418),
    MSG_RECORD_CREATEREQUEST(2501),
    MSG_RECORD_CREATERESPONSE(2502),
    MSG_RECORD_REMOVEREQUEST(2503),
    MSG_RECORD_REMOVERESPONSE(2504),
    MSG_RECORD_QUERYREQUEST(2505),
    MSG_RECORD_QUERYRESPONSE(2506),
    MSG_GRECORD_URLREQUEST(2507),
    MSG_GRECORD_URLRESPONSE(2508),
    MSG_GRECORD_EVENTREQUEST(2509),
    MSG_GRECORD_EVENTRESPONSE(2510),
    MSG_CALLLOG_REQUEST(2511),
    MSG_CALLLOG_RESPONSE(2512),
    MSG_PUSH_TOKENREPORT(2601),
    MSG_PUSH_PUSHREQUEST(2602),
    MSG_PUSH_TOKENREPEAL(2603),
    MSG_PUSH_DEVICEREPEAL(2604),
    MSG_PUSH_CLIENTLOGNTY(2605),
    MSG_PUSH_STARTLIVINGPUSHNOTIFY(2606),
    MSG_FOUNDATION_TEXT(2701),
    MSG_FOUNDATION_IMAGE(2702),
    MSG_DEFINE_ERROR(3001),
    MSG_IM_KEEPLIVEREQ(4001),
    MSG_IM_KEEPLIVERSP(4002),
    MSG_IM_ACCESSIMREQ(4003),
    MSG_IM_ACCESSIMRSP(4004),
    MSG_IM_EXITIMNTY(4005),
    MSG_IM_GROUPCHECKINREQ(4006),
    MSG_IM_GROUPCHECKINRSP(4007),
    MSG_IM_GROUPRECENTOFFLINEMSGSNTY(4008),
    MSG_IM_GROUPMSGSENDREQ(4009),
    MSG_IM_GROUPMSGSENDRSP(4010),
    MSG_IM_GROUPMSGRELAYNTY(4011),
    MSG_IM_GROUPMSGRELAYRECEIPT(4012),
    MSG_IM_GROUPMSGRECEIPTACK(4013),
    MSG_IM_GROUPSTATUSCHANGENTY(4014),
    MSG_IM_USERSESSIONCTRLNTY(4015),
    MSG_IM_USERSTATUSCHANGENTY(4016),
    MSG_IM_GETUSERSTATUSREQ(4017),
    MSG_IM_GETUSERSTATUSRSP(4018),
    MSG_IM_SYNCGROUPMSGTODBNTY(4019),
    MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY(4020),
    MSG_IM_GETGROUPMSGSFROMDBREQ(4021),
    MSG_IM_GETGROUPMSGSFROMDBRSP(4022),
    MSG_IM_LIVESTATUSREPORTREQ(4023),
    MSG_IM_LIVESTATUSREPORTRSP(4024),
    /**
     * Numbers in this block are not in declaration order (5009 and 5010 come before 5005), and
     * 5003 and 5004 belong to the channel constants above. Each number must stay unique, because a
     * repeat would give forNumber two equal case labels and fail to compile.
     */
    MSG_HISRTC_CREATECHANNELEVENTNTY(5001),
    MSG_HISRTC_DELETECHANNELEVENTNTY(5002),
    MSG_HISRTC_JOINCHANNELEVENTNTY(5009),
    MSG_HISRTC_LEAVECHANNELEVENTNTY(5010),
    MSG_HISRTC_DEVICECTRLEVENTNTY(5005),
    MSG_HISRTC_WHITEBOARDEVENTNTY(5006),
    MSG_HISRTC_MARKNOTIFYEVENTNTY(5007),
    MSG_HISRTC_GRAFFITIEVENTNTY(5008),
    /**
     * Stands for any number outside the list and holds no real number of its own, so getNumber
     * throws for it and forNumber never returns it. Because it is declared last, the other
     * constants' ordinals stay equal to their descriptor indices.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * MSG_DEFINE_NONE = 0;
     */
    public static final int MSG_DEFINE_NONE_VALUE = 0;
    /**
     * The _VALUE fields repeat each constant's number as a compile-time int, so they can serve as
     * case labels in a switch over a raw int. Each must equal the argument of the constant with
     * the same name, for example MSG_DEFINE_RESULT_VALUE is 102, just as in
     * MSG_DEFINE_RESULT(102).
     */
    public static final int MSG_DEFINE_RESULT_VALUE = 102;
    public static final int MSG_TRANS_MESSAGE_VALUE = 1101;
    public static final int MSG_CHAT_REQUEST_VALUE = 2001;
    public static final int MSG_CHAT_RESPONSE_VALUE = 2002;
    public static final int MSG_CHAT_SYNCGATE_VALUE = 2003;
    public static final int MSG_CHANNEL_CREATNOTIFY_VALUE = 2004;
    public static final int MSG_CHANNEL_CLOSENOTIFY_VALUE = 2005;
    public static final int MSG_CHANNEL_JOINREQUEST_VALUE = 2006;
    public static final int MSG_CHANNEL_JOINRESPONSE_VALUE = 2007;
    public static final int MSG_CHANNEL_SYNCUCTRLREQ_VALUE = 2010;
    public static final int MSG_CHANNEL_SYNCUCTRLRSP_VALUE = 2011;
    public static final int MSG_CHANNEL_SYNCCCTRLREQ_VALUE = 2012;
    public static final int MSG_CHANNEL_SYNCCCTRLRSP_VALUE = 2013;
    public static final int MSG_DIALOG_REQUEST_VALUE = 2014;
    public static final int MSG_DIALOG_RESPONSE_VALUE = 2015;
    public static final int MSG_DIALOG_RELAYREQUEST_VALUE = 2016;
    public static final int MSG_DIALOG_RELAYRESPONSE_VALUE = 2017;
    public static final int MSG_CHANNEL_CLOSEREQUEST_VALUE = 2018;
    public static final int MSG_CHANNEL_CLOSERESPONSE_VALUE = 2019;
    public static final int MSG_CHANNEL_USERNOTIFY_VALUE = 2020;
    public static final int MSG_CHANNEL_STALKREQUEST_VALUE = 2021;
    public static final int MSG_CHANNEL_STALKRESPONSE_VALUE = 2022;
    public static final int MSG_CHANNEL_INVITEREQUEST_VALUE = 2024;
    public static final int MSG_CHANNEL_INVITERESPONSE_VALUE = 2025;
    public static final int MSG_CHANNEL_REPULSEREQUEST_VALUE = 2026;
    public static final int MSG_CHANNEL_REPULSERESPONSE_VALUE = 2027;
    public static final int MSG_CHANNEL_CHANNELCHANGENOTIFY_VALUE = 2028;
    public static final int MSG_CHANNEL_CHANNELINFOREQ_VALUE = 2029;
    public static final int MSG_CHANNEL_CHANNELINFORSP_VALUE = 2030;
    /**
     * Matches the 5003 given to MSG_CHANNEL_CHANNELMSGSENDREQ above, not a number in the 2000
     * range.
     */
    public static final int MSG_CHANNEL_CHANNELMSGSENDREQ_VALUE = 5003;
    public static final int MSG_CHANNEL_CHANNELMSGSENDRSP_VALUE = 2032;
    public static final int MSG_CHANNEL_CHANNELMSGRELAYNTY_VALUE = 5004;
    public static final int MSG_GATE_TRANSREQUEST_VALUE = 2101;
    public static final int MSG_GATE_SETAIMSRV_VALUE = 2102;
    public static final int MSG_GATE_TICKREQ_VALUE = 2103;
    public static final int MSG_GATE_TICKRSP_VALUE = 2104;
    public static final int MSG_GATE_C2CBUFFERREQ_VALUE = 2105;
    public static final int MSG_GATE_C2CBUFFERNOTIFY_VALUE = 2106;
    public static final int MSG_GATE_C2CBUFFERSDREQ_VALUE = 2107;
    public static final int MSG_GATE_SETAIMRSP_VALUE = 2108;
    public static final int MSG_GATE_OFFGATEREQ_VALUE = 2109;
    public static final int MSG_GATE_C2CBUFFERRSP_VALUE = 2110;
    public static final int MSG_GATE_C2CBUFFERRECIPT_VALUE = 2111;
    public static final int MSG_USER_STATEREQ_VALUE = 2201;
    public static final int MSG_USER_STATERSP_VALUE = 2202;
    public static final int MSG_TICK_REQUEST_VALUE = 2203;
    public static final int MSG_TICK_RESPONSE_VALUE = 2204;
    public static final int MSG_USER_ONLINEREQ_VALUE = 2205;
    public static final int MSG_USER_RELOADREQ_VALUE = 2206;
    public static final int MSG_USER_OFFLINEREQ_VALUE = 2207;
    public static final int MSG_USER_GETUSERTALKINGCHANNELREQ_VALUE = 2208;
    public static final int MSG_USER_GETUSERTALKINGCHANNELRSP_VALUE = 2209;
    public static final int MSG_USER_USERLASTSTATUSNOTIFY_VALUE = 2210;
    public static final int MSG_USER_ONLINERSP_VALUE = 2211;
    public static final int MSG_CONFIG_REQ_VALUE = 2301;
    public static final int MSG_CONFIG_RSP_VALUE = 2302;
    public static final int MSG_CSYNC_NOTIFY_VALUE = 2401;
    public static final int MSG_CSYNC_SYNCMARKNOTIFY_VALUE = 2402;
    public static final int MSG_CSYNC_FREEZENOTIFY_VALUE = 2403;
    public static final int MSG_CSYNC_DRAWDATANOTIFY_VALUE = 2404;
    public static final int MSG_CSYNC_CAMERAZOOMNOTIFY_VALUE = 2405;
    public static final int MSG_CSYNC_CAMERAFOCUSNOTIFY_VALUE = 2406;
    public static final int MSG_CSYNC_DRAWREVOKENOTIFY_VALUE = 2407;
    public static final int MSG_CSYNC_DRAWCLEARNOTIFY_VALUE = 2408;
    public static final int MSG_CSYNC_WHITEBOARDIMAGENOTIFY_VALUE = 2409;
    public static final int MSG_CSYNC_DRAWDATAWEBNOTIFY_VALUE = 2410;
    public static final int MSG_CSYNC_WEBDATA_VALUE = 2411;
    public static final int MSG_CSYNC_REMOTECONTROL_VALUE = 2412;
    public static final int MSG_CSYNC_TRACKDATANOFITY_VALUE = 2413;
    public static final int MSG_CHANNELMARKDATA_FREEZEDATA_VALUE = 2414;
    public static final int MSG_CHANNELMARKDATA_MARKDATA_VALUE = 2415;
    public static final int MSG_CSYNC_PORTALDATANOTIFY_VALUE = 2417;
    public static final int MSG_CSYNC_DRAWDATAARRAYNOTIFY_VALUE = 2418;
    public static final int MSG_RECORD_CREATEREQUEST_VALUE = 2501;
    public static final int MSG_RECORD_CREATERESPONSE_VALUE = 2502;
    public static final int MSG_RECORD_REMOVEREQUEST_VALUE = 2503;
    public static final int MSG_RECORD_REMOVERESPONSE_VALUE = 2504;
    public static final int MSG_RECORD_QUERYREQUEST_VALUE = 2505;
    public static final int MSG_RECORD_QUERYRESPONSE_VALUE = 2506;
    public static final int MSG_GRECORD_URLREQUEST_VALUE = 2507;
    public static final int MSG_GRECORD_URLRESPONSE_VALUE = 2508;
    public static final int MSG_GRECORD_EVENTREQUEST_VALUE = 2509;
    public static final int MSG_GRECORD_EVENTRESPONSE_VALUE = 2510;
    public static final int MSG_CALLLOG_REQUEST_VALUE = 2511;
    public static final int MSG_CALLLOG_RESPONSE_VALUE = 2512;
    public static final int MSG_PUSH_TOKENREPORT_VALUE = 2601;
    public static final int MSG_PUSH_PUSHREQUEST_VALUE = 2602;
    public static final int MSG_PUSH_TOKENREPEAL_VALUE = 2603;
    public static final int MSG_PUSH_DEVICEREPEAL_VALUE = 2604;
    public static final int MSG_PUSH_CLIENTLOGNTY_VALUE = 2605;
    public static final int MSG_PUSH_STARTLIVINGPUSHNOTIFY_VALUE = 2606;
    public static final int MSG_FOUNDATION_TEXT_VALUE = 2701;
    public static final int MSG_FOUNDATION_IMAGE_VALUE = 2702;
    public static final int MSG_DEFINE_ERROR_VALUE = 3001;
    public static final int MSG_IM_KEEPLIVEREQ_VALUE = 4001;
    public static final int MSG_IM_KEEPLIVERSP_VALUE = 4002;
    public static final int MSG_IM_ACCESSIMREQ_VALUE = 4003;
    public static final int MSG_IM_ACCESSIMRSP_VALUE = 4004;
    public static final int MSG_IM_EXITIMNTY_VALUE = 4005;
    public static final int MSG_IM_GROUPCHECKINREQ_VALUE = 4006;
    public static final int MSG_IM_GROUPCHECKINRSP_VALUE = 4007;
    public static final int MSG_IM_GROUPRECENTOFFLINEMSGSNTY_VALUE = 4008;
    public static final int MSG_IM_GROUPMSGSENDREQ_VALUE = 4009;
    public static final int MSG_IM_GROUPMSGSENDRSP_VALUE = 4010;
    public static final int MSG_IM_GROUPMSGRELAYNTY_VALUE = 4011;
    public static final int MSG_IM_GROUPMSGRELAYRECEIPT_VALUE = 4012;
    public static final int MSG_IM_GROUPMSGRECEIPTACK_VALUE = 4013;
    public static final int MSG_IM_GROUPSTATUSCHANGENTY_VALUE = 4014;
    public static final int MSG_IM_USERSESSIONCTRLNTY_VALUE = 4015;
    public static final int MSG_IM_USERSTATUSCHANGENTY_VALUE = 4016;
    public static final int MSG_IM_GETUSERSTATUSREQ_VALUE = 4017;
    public static final int MSG_IM_GETUSERSTATUSRSP_VALUE = 4018;
    public static final int MSG_IM_SYNCGROUPMSGTODBNTY_VALUE = 4019;
    public static final int MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY_VALUE = 4020;
    public static final int MSG_IM_GETGROUPMSGSFROMDBREQ_VALUE = 4021;
    public static final int MSG_IM_GETGROUPMSGSFROMDBRSP_VALUE = 4022;
    public static final int MSG_IM_LIVESTATUSREPORTREQ_VALUE = 4023;
    public static final int MSG_IM_LIVESTATUSREPORTRSP_VALUE = 4024;
    public static final int MSG_HISRTC_CREATECHANNELEVENTNTY_VALUE = 5001;
    public static final int MSG_HISRTC_DELETECHANNELEVENTNTY_VALUE = 5002;
    public static final int MSG_HISRTC_JOINCHANNELEVENTNTY_VALUE = 5009;
    public static final int MSG_HISRTC_LEAVECHANNELEVENTNTY_VALUE = 5010;
    public static final int MSG_HISRTC_DEVICECTRLEVENTNTY_VALUE = 5005;
    public static final int MSG_HISRTC_WHITEBOARDEVENTNTY_VALUE = 5006;
    public static final int MSG_HISRTC_MARKNOTIFYEVENTNTY_VALUE = 5007;
    public static final int MSG_HISRTC_GRAFFITIEVENTNTY_VALUE = 5008;


    /**
     * Returns the number stored at construction.
     */
    public final int getNumber() {
      // UNRECOGNIZED stores -1, which is not a real wire number, so this check throws before that
      // value could be returned.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static MessageIds valueOf(int value) {
      // Delegates to forNumber, so it also returns null, not UNRECOGNIZED, for an unknown number.
      return forNumber(value);
    }

    /**
     * The reverse of getNumber: a switch over every defined number maps a wire number to its
     * constant, for example 2105 gives MSG_GATE_C2CBUFFERREQ and 5008 gives
     * MSG_HISRTC_GRAFFITIEVENTNTY.
     */
    public static MessageIds forNumber(int value) {
      switch (value) {
        case 0: return MSG_DEFINE_NONE;
        case 102: return MSG_DEFINE_RESULT;
        case 1101: return MSG_TRANS_MESSAGE;
        case 2001: return MSG_CHAT_REQUEST;
        case 2002: return MSG_CHAT_RESPONSE;
        case 2003: return MSG_CHAT_SYNCGATE;
        case 2004: return MSG_CHANNEL_CREATNOTIFY;
        case 2005: return MSG_CHANNEL_CLOSENOTIFY;
        case 2006: return MSG_CHANNEL_JOINREQUEST;
        case 2007: return MSG_CHANNEL_JOINRESPONSE;
        case 2010: return MSG_CHANNEL_SYNCUCTRLREQ;
        case 2011: return MSG_CHANNEL_SYNCUCTRLRSP;
        case 2012: return MSG_CHANNEL_SYNCCCTRLREQ;
        case 2013: return MSG_CHANNEL_SYNCCCTRLRSP;
        case 2014: return MSG_DIALOG_REQUEST;
        case 2015: return MSG_DIALOG_RESPONSE;
        case 2016: return MSG_DIALOG_RELAYREQUEST;
        case 2017: return MSG_DIALOG_RELAYRESPONSE;
        case 2018: return MSG_CHANNEL_CLOSEREQUEST;
        case 2019: return MSG_CHANNEL_CLOSERESPONSE;
        case 2020: return MSG_CHANNEL_USERNOTIFY;
        case 2021: return MSG_CHANNEL_STALKREQUEST;
        case 2022: return MSG_CHANNEL_STALKRESPONSE;
        case 2024: return MSG_CHANNEL_INVITEREQUEST;
        case 2025: return MSG_CHANNEL_INVITERESPONSE;
        case 2026: return MSG_CHANNEL_REPULSEREQUEST;
        case 2027: return MSG_CHANNEL_REPULSERESPONSE;
        case 2028: return MSG_CHANNEL_CHANNELCHANGENOTIFY;
        case 2029: return MSG_CHANNEL_CHANNELINFOREQ;
        case 2030: return MSG_CHANNEL_CHANNELINFORSP;
        case 5003: return MSG_CHANNEL_CHANNELMSGSENDREQ;
        case 2032: return MSG_CHANNEL_CHANNELMSGSENDRSP;
        case 5004: return MSG_CHANNEL_CHANNELMSGRELAYNTY;
        case 2101: return MSG_GATE_TRANSREQUEST;
        case 2102: return MSG_GATE_SETAIMSRV;
        case 2103: return MSG_GATE_TICKREQ;
        case 2104: return MSG_GATE_TICKRSP;
        case 2105: return MSG_GATE_C2CBUFFERREQ;
        case 2106: return MSG_GATE_C2CBUFFERNOTIFY;
        case 2107: return MSG_GATE_C2CBUFFERSDREQ;
        case 2108: return MSG_GATE_SETAIMRSP;
        case 2109: return MSG_GATE_OFFGATEREQ;
        case 2110: return MSG_GATE_C2CBUFFERRSP;
        case 2111: return MSG_GATE_C2CBUFFERRECIPT;
        case 2201: return MSG_USER_STATEREQ;
        case 2202: return MSG_USER_STATERSP;
        case 2203: return MSG_TICK_REQUEST;
        case 2204: return MSG_TICK_RESPONSE;
        case 2205: return MSG_USER_ONLINEREQ;
        case 2206: return MSG_USER_RELOADREQ;
        case 2207: return MSG_USER_OFFLINEREQ;
        case 2208: return MSG_USER_GETUSERTALKINGCHANNELREQ;
        case 2209: return MSG_USER_GETUSERTALKINGCHANNELRSP;
        case 2210: return MSG_USER_USERLASTSTATUSNOTIFY;
        case 2211: return MSG_USER_ONLINERSP;
        case 2301: return MSG_CONFIG_REQ;
        case 2302: return MSG_CONFIG_RSP;
        case 2401: return MSG_CSYNC_NOTIFY;
        case 2402: return MSG_CSYNC_SYNCMARKNOTIFY;
        case 2403: return MSG_CSYNC_FREEZENOTIFY;
        case 2404: return MSG_CSYNC_DRAWDATANOTIFY;
        case 2405: return MSG_CSYNC_CAMERAZOOMNOTIFY;
        case 2406: return MSG_CSYNC_CAMERAFOCUSNOTIFY;
        case 2407: return MSG_CSYNC_DRAWREVOKENOTIFY;
        case 2408: return MSG_CSYNC_DRAWCLEARNOTIFY;
        case 2409: return MSG_CSYNC_WHITEBOARDIMAGENOTIFY;
        case 2410: return MSG_CSYNC_DRAWDATAWEBNOTIFY;
        case 2411: return MSG_CSYNC_WEBDATA;
        case 2412: return MSG_CSYNC_REMOTECONTROL;
        case 2413: return MSG_CSYNC_TRACKDATANOFITY;
        case 2414: return MSG_CHANNELMARKDATA_FREEZEDATA;
        case 2415: return MSG_CHANNELMARKDATA_MARKDATA;
        case 2417: return MSG_CSYNC_PORTALDATANOTIFY;
        case 2418: return MSG_CSYNC_DRAWDATAARRAYNOTIFY;
        case 2501: return MSG_RECORD_CREATEREQUEST;
        case 2502: return MSG_RECORD_CREATERESPONSE;
        case 2503: return MSG_RECORD_REMOVEREQUEST;
        case 2504: return MSG_RECORD_REMOVERESPONSE;
        case 2505: return MSG_RECORD_QUERYREQUEST;
        case 2506: return MSG_RECORD_QUERYRESPONSE;
        case 2507: return MSG_GRECORD_URLREQUEST;
        case 2508: return MSG_GRECORD_URLRESPONSE;
        case 2509: return MSG_GRECORD_EVENTREQUEST;
        case 2510: return MSG_GRECORD_EVENTRESPONSE;
        case 2511: return MSG_CALLLOG_REQUEST;
        case 2512: return MSG_CALLLOG_RESPONSE;
        case 2601: return MSG_PUSH_TOKENREPORT;
        case 2602: return MSG_PUSH_PUSHREQUEST;
        case 2603: return MSG_PUSH_TOKENREPEAL;
        case 2604: return MSG_PUSH_DEVICEREPEAL;
        case 2605: return MSG_PUSH_CLIENTLOGNTY;
        case 2606: return MSG_PUSH_STARTLIVINGPUSHNOTIFY;
        case 2701: return MSG_FOUNDATION_TEXT;
        case 2702: return MSG_FOUNDATION_IMAGE;
        case 3001: return MSG_DEFINE_ERROR;
        case 4001: return MSG_IM_KEEPLIVEREQ;
        case 4002: return MSG_IM_KEEPLIVERSP;
        case 4003: return MSG_IM_ACCESSIMREQ;
        case 4004: return MSG_IM_ACCESSIMRSP;
        case 4005: return MSG_IM_EXITIMNTY;
        case 4006: return MSG_IM_GROUPCHECKINREQ;
        case 4007: return MSG_IM_GROUPCHECKINRSP;
        case 4008: return MSG_IM_GROUPRECENTOFFLINEMSGSNTY;
        case 4009: return MSG_IM_GROUPMSGSENDREQ;
        case 4010: return MSG_IM_GROUPMSGSENDRSP;
        case 4011: return MSG_IM_GROUPMSGRELAYNTY;
        case 4012: return MSG_IM_GROUPMSGRELAYRECEIPT;
        case 4013: return MSG_IM_GROUPMSGRECEIPTACK;
        case 4014: return MSG_IM_GROUPSTATUSCHANGENTY;
        case 4015: return MSG_IM_USERSESSIONCTRLNTY;
        case 4016: return MSG_IM_USERSTATUSCHANGENTY;
        case 4017: return MSG_IM_GETUSERSTATUSREQ;
        case 4018: return MSG_IM_GETUSERSTATUSRSP;
        case 4019: return MSG_IM_SYNCGROUPMSGTODBNTY;
        case 4020: return MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY;
        case 4021: return MSG_IM_GETGROUPMSGSFROMDBREQ;
        case 4022: return MSG_IM_GETGROUPMSGSFROMDBRSP;
        case 4023: return MSG_IM_LIVESTATUSREPORTREQ;
        case 4024: return MSG_IM_LIVESTATUSREPORTRSP;
        case 5001: return MSG_HISRTC_CREATECHANNELEVENTNTY;
        case 5002: return MSG_HISRTC_DELETECHANNELEVENTNTY;
        case 5009: return MSG_HISRTC_JOINCHANNELEVENTNTY;
        case 5010: return MSG_HISRTC_LEAVECHANNELEVENTNTY;
        case 5005: return MSG_HISRTC_DEVICECTRLEVENTNTY;
        case 5006: return MSG_HISRTC_WHITEBOARDEVENTNTY;
        case 5007: return MSG_HISRTC_MARKNOTIFYEVENTNTY;
        case 5008: return MSG_HISRTC_GRAFFITIEVENTNTY;
        // Any number without a case, including -1 and gaps such as 2023, yields null, so callers
        // must null-check the result.
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant map that the protobuf runtime uses, with the same null result
     * for unknown numbers as forNumber.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<MessageIds>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * A single stateless instance whose lookup delegates to forNumber, so changes to the switch
     * take effect here without further edits.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        MessageIds> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<MessageIds>() {
            public MessageIds findValueByNumber(int number) {
              // Returns null, not UNRECOGNIZED, when the number has no case in forNumber.
              return MessageIds.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Looks up this constant's descriptor by ordinal, which is correct only while declaration
      // order matches the value order in the serialized descriptor. For example,
      // MSG_DEFINE_RESULT, declared second, reads index 1.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      // Every constant reports the same enum descriptor, the one shared by the whole type.
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Takes the first enum type declared in the file descriptor. This call goes through
      // Message.getDescriptor(), so it runs Message's static block if that has not yet happened.
      return com.miriren.common.entity.proto.Message.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached once because values() returns a new array on every call. UNRECOGNIZED is its last
     * element.
     */
    private static final MessageIds[] VALUES = values();

    public static MessageIds valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects any descriptor that is not this type's, compared by identity, because an index
      // taken from another enum would select the wrong constant here.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // An index of -1 is treated as an unknown value and mapped to UNRECOGNIZED, so VALUES is
      // never read at a negative index.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      // Otherwise the descriptor index is used directly as an ordinal, the same correspondence
      // getValueDescriptor relies on.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number for this constant, which is -1 only for UNRECOGNIZED.
     */
    private final int value;

    /**
     * Called only by the constant declarations above, one per constant, each passing its own
     * number.
     */
    private MessageIds(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:proto.MessageIds)
  }


  // @@protoc_insertion_point(outer_class_scope)
}
