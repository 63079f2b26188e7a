package mobility.ge.lilomall.entity;

/**
 * Placeholder item type of the news screen's unused feed list.
 */
public class FacebookFeed {
}
