/*
 * A lite message with twelve scalar and list fields whose presence is tracked by bits in
 * bitField0_, set through static setters that take the instance as an argument. Five int fields
 * (frame rate, channel, sample, level and source mode) are stored as the given value minus one.
 * Their getters map the stored value through EnumCodes.lookup and turn a result of 0 into 1.
 * Reflection-style access goes through dynamicMethod, which hands out a schema, new instances,
 * builders and the shared default instance. That default instance is created and registered in the
 * static initializer, and parseFrom and newBuilder both depend on it.
 */
package app.core;

import common.DefaultProtoParser;
import common.EnumCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class ConfigMessage extends LiteMessage implements MessageView {

  private long timestampUs_;

  private long durationUs_;

  private long offsetUs_;

  private IntValues values_ = IntValueArray.EMPTY;

  private DisplayInfo displayInfo_;

  private int flags_;

  private int typeCode_;

  private long extraUs_;

  private int frameRate_;

  private int channelMode_;

  private int sampleMode_;

  private int levelMode_;

  private int sourceMode_;

  /**
   * Presence bits written by the setters: 1 timestamp, 2 frame rate, 4 duration, 8 offset, 16
   * display info, 32 channel mode, 64 sample mode, 128 level mode, 256 flags, 512 source mode,
   * 1024 type and 2048 extraUs.
   */
  private int bitField0_;

  /**
   * フラグを取得します．
   * @return フラグ
   */
  public final int getFlags() {
    return flags_;
  }

  /**
   * オフセットを取得します．
   * @return オフセット
   */
  public final long getOffset() {
    return offsetUs_;
  }

  /**
   * 持続時間を取得します．
   * @return 持続時間
   */
  public final long getDuration() {
    return durationUs_;
  }

  /**
   * タイムスタンプを取得します．
   * @return タイムスタンプ
   */
  public final long getTimestamp() {
    return timestampUs_;
  }

  /**
   * 表示情報を取得します．
   * @return 表示情報
   */
  public final DisplayInfo getDisplayInfo() {
    // A message that never had display info set returns the shared default DisplayInfo instead of
    // null.
    return (displayInfo_ == null) ? DisplayInfo.getDefaultInstance() : displayInfo_;
  }

  /**
   * 種類を取得します．
   * @return 種類
   */
  public final ConfigType getType() {
    // A stored code that ConfigType does not recognise is reported as UNSPECIFIED instead of null.
    ConfigType result = ConfigType.fromNumber(typeCode_);
    return (result == null) ? ConfigType.UNSPECIFIED : result;
  }

  /**
   * 値のリストを取得します．
   * @return 値のリスト
   */
  public final ValueListView getValuesList() {
    return new ValueListView(values_);
  }

  /**
   * チャンネルモードを取得します．
   * @return チャンネルモード
   */
  public final int getChannelMode() {
    // The value was stored minus one by setChannelMode; a lookup result of 0 is reported as 1, and
    // the other mode getters and getFrameRate follow the same rule.
    int code = EnumCodes.lookup(channelMode_);
    return code == 0 ? 1 : code;
  }

  /**
   * サンプルモードを取得します．
   * @return サンプルモード
   */
  public final int getSampleMode() {
    int code = EnumCodes.lookup(sampleMode_);
    return code == 0 ? 1 : code;
  }

  /**
   * レベルモードを取得します．
   * @return レベルモード
   */
  public final int getLevelMode() {
    int code = EnumCodes.lookup(levelMode_);
    return code == 0 ? 1 : code;
  }

  public final int getSourceMode() {
    int code = EnumCodes.lookup(sourceMode_);
    return code == 0 ? 1 : code;
  }

  /**
   * フレームレートを取得します．
   * @return フレームレート
   */
  public final int getFrameRate() {
    int code = EnumCodes.lookup(frameRate_);
    return code == 0 ? 1 : code;
  }

  @Override
  public final Object dynamicMethod(LiteMessage message, int method) {
    // Selection is offset by one, so method 1 returns the byte 1, method 3 the schema, method 4 a
    // new message, method 5 a builder and method 6 the default instance; method 2 and every other
    // value give null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        // The schema array holds 21 entries; validator objects sit at indexes 3, 7, 10, 12, 14, 17
        // and 19, between entries that are empty strings.
        Object[] objects = new Object[21];
        objects[0] = "";
        objects[1] = "";
        objects[2] = "";
        ModeValidator modeValidator = ModeValidator.INSTANCE;
        objects[3] = modeValidator;
        objects[4] = "";
        objects[5] = "";
        objects[6] = "";
        objects[7] = ValidityChecker.INSTANCE;
        objects[8] = "";
        objects[9] = "";
        objects[10] = modeValidator;
        objects[11] = "";
        objects[12] = modeValidator;
        objects[13] = "";
        objects[14] = modeValidator;
        objects[15] = "";
        objects[16] = "";
        objects[17] = modeValidator;
        objects[18] = "";
        objects[19] = TypeValidator.INSTANCE;
        objects[20] = "";
        return new SchemaInfo(
            DEFAULT_INSTANCE,
            "",
            objects);
      case 3:
        return new ConfigMessage();
      case 4:
        return new ConfigMessageBuilder(0);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

  static {
    // The default instance must exist before parseFrom or newBuilder is used, because both go
    // through DEFAULT_INSTANCE.
    ConfigMessage defaultInstance = new ConfigMessage();
    DEFAULT_INSTANCE = defaultInstance;
    LiteMessage.registerDefaultInstance(ConfigMessage.class, defaultInstance);
  }

  /**
   * @return {@link ConfigMessageBuilder}
   */
  public static ConfigMessageBuilder newBuilder() {
    return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static ConfigMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final ConfigMessage DEFAULT_INSTANCE;

  /**
   * {@link ProtoParser}
   */
  private static final ProtoParser DEFAULT_PARSER = new DefaultProtoParser();

  /**
   * Parse
   * @param data
   * @return {@link ConfigMessage}
   * @throws ProtoParseException
   */
  public static ConfigMessage parseFrom(byte[] data) throws ProtoParseException {
    // The whole array is parsed with no extensions, and checkInitialized is run on the partial
    // result before it is cast.
    LiteMessage result = LiteMessage.parsePartialFrom(DEFAULT_INSTANCE, data, data.length, ExtensionSet.EMPTY);
    LiteMessage.checkInitialized(result);
    return (ConfigMessage) result;
  }

  /** Set values {@link #timestampUs_}*/
  public static void setTimestamp(ConfigMessage instance, long count) {
    instance.bitField0_ |= 1;
    instance.timestampUs_ = count;
  }

  /** Set values {@link #durationUs_} */
  public static void setDuration(ConfigMessage instance, long value) {
    instance.bitField0_ |= 4;
    instance.durationUs_ = value;
  }

  /** Set values {@link #offsetUs_} */
  public static void setOffset(ConfigMessage instance, long value) {
    instance.bitField0_ |= 8;
    instance.offsetUs_ = value;
  }

  /**
   * ArrayListをインスタンスの値のリストに追加する
   * @param instance ConfigMessageインスタンス
   * @param value 追加するValues
   */
  public static void addAllValues(ConfigMessage instance, ArrayList<ValueType> value) {
    IntValues values = instance.values_;
    // A value list that is not marked mutable is first replaced with a copy constructed with true
    // as its third argument, so the values are appended to the copy.
    if (!((ValueListBase) values).mutable) {
      IntValueArray current = (IntValueArray) values;
      int size = current.size;
      // The capacity doubles the current size, or is 10 for an empty list; for example, size 4
      // gives capacity 8.
      int capacity = (size == 0) ? 10 : size + size;
      // If doubling overflows int, for example with a size above 2^30, capacity turns negative and
      // is smaller than size, so IllegalArgumentException is thrown.
      if (capacity >= size)
        instance.values_ = new IntValueArray(Arrays.copyOf(current.array, capacity), current.size, true);
      else
        throw new IllegalArgumentException();
    }

    // Only each item's number is stored, in the list's iteration order.
    Iterator<ValueType> it = value.iterator();
    while (it.hasNext()) {
      ValueType item = it.next();
      ((IntValueArray) instance.values_).addValue(item.number);
    }
  }

  /**
   * Set values {@link #displayInfo_}
   * @param instance {@link ConfigMessage}
   * @param value {@link DisplayInfo}
   */
  public static void setDisplayInfo(ConfigMessage instance, DisplayInfo value) {
    // Calling getClass on null throws NullPointerException, so a null display info is rejected
    // before any field changes.
    value.getClass();
    instance.displayInfo_ = value;
    instance.bitField0_ |= 16;
  }

  /** Set values {@link #flags_}*/
  public static void setFlags(ConfigMessage instance, int value) {
    instance.bitField0_ |= 256;
    instance.flags_ = value;
  }

  /** Set values {@link #typeCode_}*/
  public static void setType(ConfigMessage instance, ConfigType value) {
    instance.typeCode_ = value.number;
    instance.bitField0_ |= 1024;
  }

  /** Set values {@link #extraUs_} */
  public static void setExtraUs(ConfigMessage instance, long value) {
    instance.bitField0_ |= 2048;
    instance.extraUs_ = value;
  }


  /** Set values {@link #frameRate_} */
  public static void setFrameRate(ConfigMessage instance, int value) {
    // The stored value is one less than the given one; for example, 3 is stored as 2 and its bit 2
    // is marked.
    instance.frameRate_ = value - 1;
    instance.bitField0_ |= 2;
  }

  /** Set values {@link #channelMode_} */
  public static void setChannelMode(ConfigMessage instance, int value) {
    instance.channelMode_ = value - 1;
    instance.bitField0_ |= 32;
  }

  /** Set values {@link #sampleMode_} */
  public static void setSampleMode(ConfigMessage instance, int value) {
    instance.sampleMode_ = value - 1;
    instance.bitField0_ |= 64;
  }

  /** Set values {@link #levelMode_} */
  public static void setLevelMode(ConfigMessage instance, int value) {
    instance.levelMode_ = value - 1;
    instance.bitField0_ |= 128;
  }

  /** Set values {@link #sourceMode_} */
  public static void setSourceMode(ConfigMessage instance, int value) {
    instance.sourceMode_ = value - 1;
    instance.bitField0_ |= 512;
  }

}
