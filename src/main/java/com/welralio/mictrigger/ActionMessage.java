/*
 * Models one page action as a flat record (id, type, flags, label, key, data) that serialize and
 * deserialize turn into and back from one tab-separated line. It also holds three payload classes
 * that parse the type-specific data string. The asMacroPayload, asHotkeyPayload and asVtsPayload
 * helpers check type first and then parse data into a new object each time, so a change to a
 * payload reaches data only if the caller writes it back. Payload fields are split on newlines or
 * on the backspace character, and empty fields keep their defaults.
 */
package com.welralio.mictrigger;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.Objects;

@SuppressWarnings("unused")
public final class ActionMessage extends ItemInfo {
    public int id;     // page number and identifier
    public int type;   // display & action type
    /**
     * fromIntent sets flags to 1 for schedule intents and to 2 for profile intents; here order and
     * state are only reset by init.
     */
    public int flags, order, state;
    /**
     * data holds the type's payload string, which the asXPayload helpers parse, or an intent URI
     * for the intent types; extra is only reset by init here.
     */
    public String data, extra;
    /**
     * Macro payload: a kind, a flag word whose bit 0 is the enabled switch, and five values read
     * from backspace-separated fields.
     */
    public static final class MacroPayload {
        public int kind;
        public int flags;
        public String[] values;
        /**
         * Leaves all five values null, while the parsing constructor uses empty strings; isEmpty
         * is true for both, but equals tells them apart.
         */
        public MacroPayload() {
            this.kind = 0;
            this.flags = 0;
            this.values = new String[]{null, null, null, null, null}; // payload
        } // MacroPayload ()
        /**
         * Field order is kind, flags, then up to five values. Example: 7, 1, A, empty, C joined by
         * backspaces gives kind 7, flags 1 and values [A, "", C, "", ""]; fields after the seventh
         * are ignored.
         */
        public MacroPayload(final String serialized) {
            this.flags = 0;
            this.kind = 0;
            this.values = new String[5];
            for (int k = 0; k <= 4; ++k) {
                this.values[k] = "";
            }
            if (serialized != null && serialized.length() > 0) {
                // String.split drops trailing empty fields, so a short input simply leaves the
                // later slots at their empty-string defaults.
                final String[] fields = serialized.split("\b");
                if (fields != null && fields.length > 0) {
                    kind = parseIntOr(0, fields[0]);
                    if (fields.length > 1 && null != fields[1] && fields[1].length() > 0) {
                        flags = parseIntOr(0, fields[1]);
                    }
                    for (int k = 0; k <= 4; ++k) {
                        if (fields.length > (2 + k) && null != fields[2 + k] && fields[2 + k].length() > 0) {
                            values[k] = fields[2 + k];
                        }
                    }
                }
            } 
        } // MacroPayload ()
        /**
         * Deep copy in which null values become empty strings, so the copy of a
         * default-constructed payload is not equal to its source.
         */
        public MacroPayload(final MacroPayload that) {
            this.kind = that.kind;
            this.flags = that.flags;
            this.values = that.values == null ? null : new String[that.values.length];
            if (null != this.values) {
                for (int k = 0; k < that.values.length; ++k) {
                    this.values[k] = null == that.values[k] ? "" : new String(that.values[k]);
                }
            }
        } // MacroPayload ()
        /**
         * Returns an empty string for a null slot; i must be a valid index into values, which has
         * five slots from both constructors above.
         */
        public final String valueAt(final int i) {
            final String value = values[i];
            return null == value ? "" : value;
        }
        /**
         * Reads bit 0 of flags, the only bit that setEnabled changes.
         */
        public final boolean isEnabled() {
            return 1 == (flags & 0x0001);
        }
        public final void setEnabled(final boolean enabled) {
            flags = enabled ? flags | 0x0001 : flags & ~0x0001;
        }
        /**
         * True when values is null, has fewer than five slots, or has only null or empty strings
         * in its first five slots.
         */
        public final boolean isEmpty() {
            if (null != values && values.length > 4) {
                for (int k = 0; k <= 4; ++k) {
                    if (null != values[k] && values[k].length() > 0) {
                        return false;
                    }
                }
            }
            return true;
        }
        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) { return true; }
            if (null == obj || obj.getClass() != MacroPayload.class) {
                return false;
            }
            final MacroPayload that = (MacroPayload) obj;
            return this.flags == that.flags && this.kind == that.kind
                    && Arrays.equals(this.values, that.values);
        }
        /**
         * Combines the same three fields that equals compares, so equal payloads hash alike.
         */
        @Override
        public final int hashCode() {
            int result = this.flags;
            result = 31 * result + this.kind;
            result = 31 * result + Arrays.hashCode(this.values);
            return result;
        }
        /**
         * Inherits Object's class@hash form, not a dump of the fields.
         */
        @Override
        public final String toString() { return super.toString(); }
    } // MacroPayload
    /**
     * VTS payload: status, retry count, repeat interval in milliseconds and a list of non-empty
     * arguments.
     */
    public static final class VtsPayload {
        public int status;
        public String[] args;     // message arguments
        public int repeatMs;
        public int retries;
        public VtsPayload(final String serialized) {
            this.retries = 0;
            this.repeatMs = 0;
            this.status = 0;
            this.args = null;
            if (serialized != null && serialized.length() > 0) {
                final String[] fields = serialized.split("\n");
                if (fields != null && fields.length > 0) {
                    // status
                    status = parseIntOr(0, fields[0]);
                    // retries
                    if (fields.length > 1 && null != fields[1] && fields[1].length() > 0) {
                        retries = parseIntOr(0, fields[1]);
                    }
                    // repeatMs
                    if (fields.length > 2 && null != fields[2] && fields[2].length() > 0) {
                        repeatMs = parseIntOr(0, fields[2]);
                    }
                    // arguments
                    if (fields.length > 3 && null != fields[3] && fields[3].length() > 0) {
                        final String[] parts = null != fields[3] ? fields[3].split("\b") : null;
                        if (null != parts) {
                            // Compacts in place: each non-empty part moves left by the number of
                            // empty parts before it, so [a, "", b] becomes [a, b, b] and is then
                            // cut to two entries.
                            int nulls = 0;
                            for (int i = 0; i < parts.length; ++i) {
                                if (null == parts[i] || parts[i].length() <= 0) {
                                    ++nulls;
                                }
                                else if (nulls > 0) {
                                    parts[i - nulls] = parts[i];
                                }
                            }
                            // When every part is empty, args stays null rather than becoming an
                            // empty array.
                            if (nulls >= parts.length) {
                                args = null;
                            }
                            else {
                                args = nulls > 0 ? Arrays.copyOf(parts, parts.length - nulls) : parts;
                            }
                        }
                    }
                }
            }
        } // VtsPayload ()
        /**
         * Sets status to 1 and keeps the caller's array itself, so later changes to that array
         * show through.
         */
        public VtsPayload(final String[] args) {
            this.status = 1;
            this.args = args;
            this.repeatMs = 0;
            this.retries = 0;
        } // VtsPayload ()
        /**
         * Deep-copies args by passing each element to new String, so args must hold no null
         * elements.
         */
        public VtsPayload(final VtsPayload other) {
            this.status = other.status;
            this.args = null == other.args ? null : new String[other.args.length];
            if (null != this.args) {
                for (int k = 0; k < other.args.length; ++k) {
                    this.args[k] = new String(other.args[k]);
                }
            }
            this.repeatMs = other.repeatMs;
            this.retries = other.retries;
        } // VtsPayload // copy
        /**
         * Parses the first argument, not the status field, and gives -1 when there are no
         * arguments; VtsResultHandler clears the page when the result is zero or below.
         */
        public final int statusCode() {
            return null != args && args.length > 0 ? parseIntOr(-1, args[0]) : -1;
        }
        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) { return true; }
            if (null == obj || obj.getClass() != VtsPayload.class) {
                return false;
            }
            final VtsPayload that = (VtsPayload) obj;
            return this.status == that.status && this.repeatMs == that.repeatMs
                    && this.retries == that.retries
                    && Arrays.equals(this.args, that.args);
        }
        @Override
        public final int hashCode() {
            int result = this.status;
            result = 31 * result + Arrays.hashCode(this.args);
            result = 31 * result + this.repeatMs;
            result = 31 * result + this.retries;
            return result;
        }
        @Override
        public final String toString() { return super.toString(); }
    } // VtsPayload
    /**
     * Hotkey payload: an optional label, primary keys, modifier keys, a delay and a flag word.
     * Bits 0-2 of that word are pressed, toggle and held; bits 16-19 are locked, hidden, muted and
     * silent.
     */
    public static final class HotkeyPayload {
        public String label;
        public String[] keys;
        public String[] modifiers;
        public int delay;
        public int flags;
        public HotkeyPayload() {
            this.label = null;
            this.keys = null; // primary keys
            this.modifiers = null; // secondary keys
            this.delay = 0;
            this.flags = 0; // flag bit field
        } // HotkeyPayload ()
        /**
         * Starts empty with only the toggle bit set, so isToggle is true.
         */
        public HotkeyPayload(final int fallbackKey) {
            this();
            this.flags = 0x00000002;
        } // HotkeyPayload ()
        /**
         * Fields are separated by newlines: flags, delay, label, keys, modifiers, with the key
         * lists split by splitList. Empty fields keep the defaults from this(), so missing keys
         * stay null rather than empty.
         */
        public HotkeyPayload(final String serialized) {
            this();
            if (null != serialized && serialized.length() > 0) {
                final String[] fields = serialized.split("\n");
                if (null != fields && fields.length > 0) {
                    // flags
                    this.flags = parseIntOr(0, fields[0]);
                    // delay
                    if (fields.length > 1 && null != fields[1] && fields[1].length() > 0) {
                        this.delay = parseIntOr(0, fields[1]);
                    }
                    // optional label
                    if (fields.length > 2 && null != fields[2] && fields[2].length() > 0) {
                        this.label = fields[2];
                    }
                    // primary keys
                    if (fields.length > 3 && null != fields[3] && fields[3].length() > 0) {
                        this.keys = splitList(fields[3]);
                    }
                    // secondary keys
                    if (fields.length > 4 && null != fields[4] && fields[4].length() > 0) {
                        this.modifiers = splitList(fields[4]);
                    }
                }
            }
        } // HotkeyPayload ()
        /**
         * Copies the key arrays element by element and assigns label directly; elements must not
         * be null, which splitList output never contains.
         */
        public HotkeyPayload(final HotkeyPayload other) {
            this();
            this.label = other.label;
            this.keys = null == other.keys ? null : new String[other.keys.length];
            if (null != this.keys) {
                for (int k = 0; k < other.keys.length; ++k) {
                    this.keys[k] = new String(other.keys[k]);
                }
            }
            this.modifiers = null == other.modifiers ? null : new String[other.modifiers.length];
            if (null != this.modifiers) {
                for (int k = 0; k < other.modifiers.length; ++k) {
                    this.modifiers[k] = new String(other.modifiers[k]);
                }
            }
            this.delay = other.delay;
            this.flags = other.flags;
        } // HotkeyPayload // copy
        /**
         * True when label, keys and modifiers are all null or empty; delay and flags are not
         * consulted.
         */
        public final boolean isEmpty() {
            return (null == this.label || this.label.length() <= 0)
                    && (null == this.keys || this.keys.length <= 0)
                    && (null == this.modifiers || this.modifiers.length <= 0);
        }
        /**
         * A label-only action: a non-empty label, neither held nor toggle, and no keys or
         * modifiers, so a payload can never be both isEmpty and isEmptyAction.
         */
        public final boolean isEmptyAction() {
            return null != this.label && this.label.length() > 0
                    && !this.isHeld() && !this.isToggle()
                    && (null == this.keys || this.keys.length <= 0)
                    && (null == this.modifiers || this.modifiers.length <= 0);
        }
        // bit #N == 1
        public final boolean isPressed() { return  (this.flags & (0x0001)) == (0x0001); }
        public final boolean isToggle()  { return  (this.flags & (0x0002)) == (0x0002); }
        public final boolean isHeld()    { return  (this.flags & (0x0004)) == (0x0004); }
        /**
         * Bits 16-19 are the ones setFlags writes; bits 0-2 above come only from the serialized
         * flags.
         */
        public final boolean isLocked() { return  (this.flags & (0x0001 << 16)) != 0; }
        public final boolean isHidden() { return  (this.flags & (0x0001 << 17)) != 0; }
        public final boolean isMuted()  { return  (this.flags & (0x0001 << 18)) != 0; }
        public final boolean isSilent() { return  (this.flags & (0x0001 << 19)) != 0; }
        /**
         * Splits on backspace, drops empty entries and returns null when nothing is left. Example:
         * a, empty, b and a trailing empty field split to [a, "", b], since the trailing field is
         * dropped, and that compacts to [a, b]. When nothing is dropped, the array from split is
         * returned as is.
         */
        public static String[] splitList(final String serialized) {
            if (null == serialized) {
                return null;
            }
            final String[] ds = serialized.split("\b");
            if (null == ds) {
                return null;
            }
            int nulls = 0;
            for (int i = 0; i < ds.length; ++i) {
                if (null == ds[i] || ds[i].length() <= 0) {
                    ++nulls;
                }
                else if (nulls > 0) {
                    ds[i - nulls] = ds[i];
                }
            }
            if (nulls >= ds.length) {
                return null;
            }
            else if (nulls > 0) {
                return Arrays.copyOf(ds, ds.length - nulls);
            }
            else {
                return ds;
            }
        }
        /**
         * Compares element by element with Objects.equals; the same reference, including two
         * nulls, is true, and exactly one null is false.
         */
        public static boolean sameValues(final String[] first, final String[] second) {
            if (first == second) {
                return true;
            }
            if (null == first || null == second || second.length != first.length) {
                return false;
            }
            for (int i = 0; i < first.length; ++i) {
                if (!Objects.equals(first[i], second[i])) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Sets or clears only bits 16-19 and leaves the low state bits alone. Example: flags
         * 0x0002 with locked and silent true becomes 0x90002.
         */
        public final void setFlags(final boolean locked, final boolean hidden, final boolean muted, final boolean silent) {
            this.flags = locked ? this.flags | (0x0001 << 16) : this.flags & ~(0x0001 << 16);
            this.flags = hidden ? this.flags | (0x0001 << 17) : this.flags & ~(0x0001 << 17);
            this.flags = muted ? this.flags | (0x0001 << 18) : this.flags & ~(0x0001 << 18);
            this.flags = silent ? this.flags | (0x0001 << 19) : this.flags & ~(0x0001 << 19);
        } // HotkeyPayload // setFlags ()
        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) { return true; }
            if (null == obj || obj.getClass() != HotkeyPayload.class) {
                return false;
            }
            final HotkeyPayload that = (HotkeyPayload) obj;
            return this.delay == that.delay && this.flags == that.flags
                    && (null != this.label ? this.label.equals(that.label)
                        : null == that.label)
                    && ActionMessage.HotkeyPayload.sameValues(this.keys, that.keys)
                    && ActionMessage.HotkeyPayload.sameValues(this.modifiers, that.modifiers);
        }
        /**
         * Hashes the key arrays with Arrays.hashCode, which agrees with the element-wise
         * comparison in sameValues.
         */
        @Override
        public final int hashCode() {
            int result = null != this.label ? this.label.hashCode() : 0;
            result = 31 * result + Arrays.hashCode(this.keys);
            result = 31 * result + Arrays.hashCode(this.modifiers);
            result = 31 * result + this.delay;
            result = 31 * result + this.flags;
            return result;
        }
        @Override
        public final String toString() { return super.toString(); }
    } // HotkeyPayload
    // Default constructor
    public ActionMessage() {
        this.init();
    } // ActionMessage ()
    
    /**
     * Builds an intent page whose data is the intent's intent-scheme URI and whose flags are 1 for
     * schedule or 2 for profile, matching the type.
     */
    public static ActionMessage fromIntent(final int pageno, final String label, final Intent intent, final boolean isProfile) {
        final ActionMessage msg = new ActionMessage();
        msg.id = pageno;
        msg.type = isProfile ? MSG_TYPE_INTENT_PROFILE : MSG_TYPE_INTENT_SCHEDULE;
        msg.data = intent.toUri(Intent.URI_INTENT_SCHEME);
        final ComponentName component = intent.getComponent();
        if (component != null) {
            // Without a component, key stays null as set by init.
            msg.key = AppInfoCache.makeKey(component.getClassName(), component.getPackageName());
        }
        msg.flags = 0x0001;
        if (isProfile) {
            msg.flags = 0x0002;
        }
        msg.label = label;
        return msg;
    } // fromIntent ()
    // Serialization
    public static String serialize(final ActionMessage msg) {
        // Writes id, type, flags, label, key and data separated by tabs, with null text written as
        // empty; a null msg gives null. Label, key and data must not contain tabs, or deserialize
        // would shift the later fields.
        if (null == msg) { return null; }
        final StringBuilder s = new StringBuilder();
        s.append(msg.id).append("\t")
                .append(msg.type).append("\t")
                .append(msg.flags).append("\t")
                .append(null != msg.label ? msg.label : "").append("\t")
                .append(null != msg.key ? msg.key : "").append("\t")
                .append(null != msg.data ? msg.data : "");
        return s.toString();
    } // serialize ()
    // Deserialization
    public static ActionMessage deserialize(final String serialized){
        // Fields that are missing keep init's values. Example: id 3, type 16, flags 0, label A and
        // null key and data serialize to 3, 16, 0, A plus two empty fields at the end; split drops
        // those, so key and data come back null, not empty.
        final ActionMessage msg = new ActionMessage();
        msg.init();
        if (null != serialized && serialized.length() > 0) {
            final String[] fields = serialized.split("\t");
            if (null != fields && fields.length > 0) {
                msg.id = parseIntOr(0, fields[0]);
                if (1 < fields.length) {
                    msg.type = parseIntOr(0, fields[1]);
                    if (2 < fields.length) {
                        msg.flags = parseIntOr(0, fields[2]);
                        if (3 < fields.length) {
                            msg.label = fields[3];
                            if (4 < fields.length) {
                                msg.key = fields[4];
                                if (5 < fields.length) {
                                    msg.data = fields[5];
                                }
                            }
                        }
                    }
                }
            }
        }
        return msg;
    } // deserialize ()
    // get as payload structure
    public static MacroPayload asMacroPayload(final ActionMessage msg) {
        // Returns null for a null msg or a different type; otherwise it parses data again on every
        // call.
        return null == msg || msg.type != MSG_TYPE_MACRO ? null : new MacroPayload(msg.data);
    }
    public static HotkeyPayload asHotkeyPayload(final ActionMessage msg) {
        return null == msg || msg.type != MSG_TYPE_HKEY ? null : new HotkeyPayload(msg.data);
    }
    public static VtsPayload asVtsPayload(final ActionMessage msg) {
        return null == msg || msg.type != MSG_TYPE_VTS ? null : new VtsPayload(msg.data);
    }
    // Wrappers
    @Override
    public final String toString() { return super.toString(); }
    /**
     * Resets every field, including the inherited label (to an empty string, not null), key and
     * iconScale (to 1.0); the constructor calls it.
     */
    @Override
    public final void init() {
        flags = 0;
        label = "";
        key = null;
        data = null;
        extra = null;
        order = 0;
        iconScale = 1.0F;
        state = 0;
        this.id = 0;
        this.type = 0;
    } // init ()

    /**
     * The type codes are distinct values; VtsResultHandler stores UNSET to clear a page.
     */
    public static final int MSG_TYPE_UNSET = 0x0000;
    public static final int MSG_TYPE_INTENT_SCHEDULE = 0x0001;
    public static final int MSG_TYPE_INTENT_PROFILE = 0x0002;
    public static final int MSG_TYPE_HKEY = 0x0010;
    public static final int MSG_TYPE_VTS = 0x0020;
    public static final int MSG_TYPE_MACRO = 0x0040;
} // ActionMessage
