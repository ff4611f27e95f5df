/*
 * Keeps app-wide settings in one static Config. A caller fills a Builder through its setters and
 * passes it to init, which builds a Config and replaces any earlier one. The static getters then
 * read from that instance.
 */
package app;

public class Config
{
	/**
	 * Null until init runs. A getter called before then throws a NullPointerException, so callers
	 * can check isInited first.
	 */
	private static Config instance = null;

	final String imageDomain;
	final String versionControl;
	final String updateUrl;
	final String registerMessage;
	final int pageItemSize;
	final int interstitialPeriod;
	final int homeInterstitialPeriod;
    final int turkishTimeZone;

	/**
	 * The setters return void and cannot be chained. A value that is never set stays null for
	 * Strings and 0 for ints.
	 */
	public static class Builder
	{
		private String imageDomain;
		private String versionControl;
		private String updateUrl;
		private String registerMessage;
		private int pageItemSize;
		private int interstitialPeriod;
		private int homeInterstitialPeriod;
        private int turkishTimeZone;

		public Config build()
		{
			return new Config(this);
		}

		public void imageDomain(String imageDomain)
		{
			this.imageDomain = imageDomain;
		}

		public void versionControl(String versionControl)
		{
			this.versionControl = versionControl;
		}

		public void updateUrl(String updateUrl)
		{
			this.updateUrl = updateUrl;
		}

		public void registerMessage(String registerMessage)
		{
			this.registerMessage = registerMessage;
		}

		public void pageItemSize(int pageItemSize)
		{
			this.pageItemSize = pageItemSize;
		}

		public void interstitialPeriod(int interstitialPeriod)
		{
			this.interstitialPeriod = interstitialPeriod;
		}

        public void homeInterstitialPeriod(int homeInterstitialPeriod)
        {
            this.homeInterstitialPeriod = homeInterstitialPeriod;
        }

		public void turkishTimeZone(int turkishTimeZone) { this.turkishTimeZone = turkishTimeZone; }
	}

	/**
	 * Each call builds a new Config from the builder's current values. That Config replaces the
	 * earlier one, and the lock is on Config.class.
	 */
	public synchronized static void init(Builder builder)
	{
		instance = builder.build();
	}

	public static boolean isInited()
	{
		return (instance != null);
	}

	public static String imageDomain()
	{
		return instance.imageDomain;
	}

	public static String versionControl()
	{
		return instance.versionControl;
	}

	public static String updateUrl()
	{
		return instance.updateUrl;
	}

	/**
	 * The stored int is widened to long on return, for example 30 becomes 30L.
	 */
	public static long interstitialPeriod()
	{
		return instance.interstitialPeriod;
	}

	public static long homeInterstitialPeriod()
	{
		return instance.homeInterstitialPeriod;
	}

	/**
	 * Field values are copied once, so setter calls on the same builder after build do not change
	 * this Config.
	 */
	private Config(Builder builder)
	{
		imageDomain = builder.imageDomain;
		versionControl = builder.versionControl;
		updateUrl = builder.updateUrl;
		registerMessage = builder.registerMessage;
		pageItemSize = builder.pageItemSize;
		interstitialPeriod = builder.interstitialPeriod;
		homeInterstitialPeriod = builder.homeInterstitialPeriod;
        turkishTimeZone = builder.turkishTimeZone;
	}
}
