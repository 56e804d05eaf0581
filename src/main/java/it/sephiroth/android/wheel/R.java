package it.sephiroth.android.wheel;

public final class R {
    public static final class attr {
        public static final int bigIndicatorColor = 2130772071;
        public static final int bigTicks = 2130772069;
        public static final int numRotations = 2130772067;
        public static final int smallIndicatorColor = 2130772072;
        public static final int smallTicks = 2130772068;
        public static final int ticks = 2130772066;
        public static final int valueIndicatorColor = 2130772070;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837672;
        public static final int line_light = 2130837707;
        public static final int wheel_radio_background = 2130837729;
    }

    public static final class string {
        public static final int app_name = 2131296270;
        public static final int hello = 2131296269;
    }

    public static final class styleable {
        public static final int[] Wheel = {2130772066, 2130772067, 2130772073, 2130772074};
        public static final int Wheel_numRotations = 1;
        public static final int Wheel_ticks = 0;
        public static final int[] WheelRadio = {2130772068, 2130772069, 2130772070, 2130772071, 2130772072};
        public static final int WheelRadio_bigIndicatorColor = 3;
        public static final int WheelRadio_bigTicks = 1;
        public static final int WheelRadio_smallIndicatorColor = 4;
        public static final int WheelRadio_smallTicks = 0;
        public static final int WheelRadio_valueIndicatorColor = 2;
    }
}
