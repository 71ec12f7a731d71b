package core.data.api;

/**
 * A church zone the user can belong to; the zone spinner shows its name.
 */
public class ZoneItem {

    private final String zoneId, zoneName;

    public ZoneItem(String zoneId, String zoneName) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    /**
     * The spinner's default adapter shows toString(), so this is the text the user sees.
     */
    @Override
    public String toString() {
        return zoneName;
    }
}
