package app.game.render;

public class SineInterpolator
{
    int distanceX;
    int distanceY = 0; 
    int tick = 0; 
    int endAngle;
    int startAngle;

    private int startX;
    private int startY;
    private int endX;
    private int endY;

    private int duration;
    private int elapsed;

    /**
     * 0 ~ 90도 구간의 사인 곡선으로 0에서 endX 까지의 값을 구한다.
     * @param x - 현재 시간
     * @param endTime - 끝 시간
     * @param endX - 끝 값
     */
    public float sineFloat(int x, int endTime, int endX) {
        if (x == 0)
            return 0;
        // Checked after x == 0, so endTime 0 with a positive x returns here before the division.
        if (x >= endTime)
            return endX; //시간이 끝나면 end값 반환

        float ag = 90; //각(0 ~ 90도)
        // Maps elapsed time onto 0 to 90 degrees. With x=50, endTime=100 and endX=200 the angle is
        // 45 degrees and the result is about 141.4.
        float angle = ag * x / endTime;

        return (float) (Math.sin(Math.toRadians(angle)) * endX);
    }

    /**
     * sineFloat와 같은 값을 정수로 반환한다.
     */
    public int sineInt(int x, int endTime, int endX) {
        if (x == 0)
            return 0;
        if (x >= endTime)
            return endX;

        float ag = 90;
        float angle = ag * x / endTime;

        // Truncates toward zero, so each value is up to 1 below what sineFloat gives.
        return (int) (Math.sin(Math.toRadians(angle)) * endX);
    }

    /**
     * 0 ~ 90도 구간의 코사인 곡선으로 0에서 endX 까지의 값을 구한다.
     * @param x - 현재 시간
     * @param endTime - 끝 시간
     * @param endX - 끝 값
     * @return 구한 정수값
     */
    public int cosineInt(int x, int endTime, int endX) {
        if (x == 0)
            return 0;
        if (x >= endTime)
            return endX;
        float ag = 90;
        float angle = ag * x / endTime;
        // Starts slowly and speeds up, unlike sineInt. At 45 degrees of 200 it gives 200 - 141.4,
        // truncated to 58.
        return (int)(endX - (Math.cos(Math.toRadians(angle)) * endX));
    }

    /**
     * 시작 y값에서 사인 곡선으로 움직인 현재 값을 구한다.
     * @param x - 경과 시간
     * @return - 0이면 시작 y값, 시간이 지나면 끝 y값
     */
    public float currentValue(int x){
        if (x == 0)
            return startY;
        // Uses > rather than >=, so x equal to duration is still computed on the curve. With
        // duration 0, any positive x returns endY.
        if (x > this.duration)
            return endY;
        return (float) (startY + (Math.sin(Math.toRadians((float)x * endAngle / duration)) * distanceY));
    }

    /**
     * 구간 (startX, startY) -> (endX, endY) 으로 사인곡선 애니메이션을 얻기위한 변수들을 설정한다.
     * @param time - 애니메이션 시간
     */
    public void init(int startX, int startY, int endX, int endY, int time) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        
        duration = time;
        elapsed = 0;
        endAngle = 90;
        startAngle = 0;
        distanceX = Math.abs(startX - endX);
        // Signed, so the value moves toward endY whether it lies above or below startY.
        distanceY = this.endY - this.startY;
    }
}
