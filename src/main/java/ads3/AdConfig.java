/*
 * Plain mutable holder for an ad's type, count and placement, read and written through its getters
 * and setters; a new instance starts with null strings and a zero count.
 */
package ads3;

public class AdConfig {
    private String adType;
    private int count;
    private String placement;

    public String getAdType() {
        return this.adType;
    }

    public int getCount() {
        return this.count;
    }

    public String getPlacement() {
        return this.placement;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
