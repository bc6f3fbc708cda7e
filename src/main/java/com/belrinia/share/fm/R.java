package com.belrinia.share.fm;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int addfolderr=0x7f020001;
        public static final int audio=0x7f020002;
        public static final int delete=0x7f020003;
        public static final int folder=0x7f020004;
        public static final int goroot=0x7f020005;
        public static final int i23=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int image=0x7f020008;
        public static final int locked=0x7f020009;
        public static final int opt=0x7f02000a;
        public static final int packed=0x7f02000b;
        public static final int paste=0x7f02000c;
        public static final int text=0x7f02000d;
        public static final int uponelevel=0x7f02000e;
        public static final int video=0x7f02000f;
        public static final int warning=0x7f020010;
        public static final int webtext=0x7f020011;
    }
    public static final class id {
        public static final int EditText01=0x7f060005;
        public static final int EditText02=0x7f060001;
        public static final int EditText03=0x7f060003;
        public static final int TextView01=0x7f060004;
        public static final int TextView02=0x7f060000;
        public static final int TextView03=0x7f060002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int newfoler=0x7f030001;
        public static final int password=0x7f030002;
        public static final int rename=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class array {
        public static final int fileEndingImage=0x7f040000;
        public static final int fileEndingAudio=0x7f040001;
        public static final int fileEndingPackage=0x7f040002;
        public static final int fileEndingWebText=0x7f040003;
        public static final int fileEndingVideo=0x7f040004;
    }
}
