/*
 * Packs one voice detection result into a single int. Every setter ORs its bits into flags, so
 * once a bit is set no setter here clears it.
 */
package com.welralio.mictrigger;

// bits 0x1000 voice, 0x2000 cough, 0x4000 noise, 0x8000 long; the upper bits carry extra data
public final class DetectedVoiceFlags {
    public int flags = 0;

    public boolean hasFlag(final int value){
        return (this.flags & value) != 0;
    }
    public void setFlagsHigh(final int value){
        // Keeps only bits 16 to 30 of value; for example 0x00030005 adds 0x00030000 and drops the
        // low bits.
        this.flags = (value & 0x7fff0000) | this.flags;
    }
    public void markLong(){
        this.flags = 0x8000 | this.flags;
    }
    public void setDetection(final int value){
        // 16384 is 0x4000, so a detection always carries the noise bit plus the high bits of
        // value.
        this.setVoiceType(16384);
        this.setFlagsHigh(value);
    }
    public void setVoiceType(final int value){
        this.flags = (value & 0x7000) | this.flags;
    }
    @Override
    public String toString(){
        if(this.flags == 0)
            return "DetectedVoice{empty}";
        final StringBuilder sb = new StringBuilder("DetectedVoice{");
        sb.append(this.flags);
        sb.append(":");
        // When several type bits are set, cough is shown before noise and noise before voice. For
        // example, flags 0x9000 print as 36864:voice, long.
        sb.append(this.hasFlag(8192) ? "cough" :
                (this.hasFlag(16384) ? "noise" :
                        (this.hasFlag(4096) ? "voice" : "(N/A)")));
        sb.append(", ");
        sb.append(this.hasFlag(32768) ? "long" : "short");
        sb.append("");
        sb.append('}');
        return sb.toString();
    }
}
