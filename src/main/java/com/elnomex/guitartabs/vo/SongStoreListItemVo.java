/*
 * Row model for a song store list, holding song details plus flags for section-header rows and for
 * cart, delete and updated states. compareTo orders rows by the mode held in sortBy and breaks
 * ties by title. Two rows are equal when their song ids match, and hashCode is derived from the
 * same id to stay consistent with that.
 */
package com.elnomex.guitartabs.vo;

public class SongStoreListItemVo implements Comparable<SongStoreListItemVo> {

	private long songId;
	private String title;
	private String artist;
	private String album;
	private String genre;
	private String difficulty;
	private boolean isOwned;
	private int credits;
	private int downloads;
	private int coverId;
	
	
	/**
	 * Header rows show sectionTitle in upper case through toString instead of the song title.
	 */
	private boolean isSectionHeader = false;
	private String sectionTitle = "";
	
	private boolean inCart = false;
	private boolean showsDelete = false;
	private boolean isUpdated = false;
	
	/**
	 * Chooses the ordering mode read by compareTo from the left-hand row only; the other row's
	 * value is never read. A list therefore sorts consistently only when every row carries the
	 * same value.
	 */
	private int sortBy = 0;

	public long getSongId() {
		return songId;
	}
	public void setSongId(long songId) {
		this.songId = songId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public boolean isOwned() {
		return isOwned;
	}
	public void setOwned(boolean isOwned) {
		this.isOwned = isOwned;
	}
	public int getCredits() {
		return credits;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public int getDownloads() {
		return downloads;
	}
	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}
	public int getCoverId() {
		return coverId;
	}
	public void setCoverId(int coverId) {
		this.coverId = coverId;
	}
	public boolean isSectionHeader() {
		return isSectionHeader;
	}
	public void setSectionHeader(boolean isSectionHeader) {
		this.isSectionHeader = isSectionHeader;
	}
	public String getSectionTitle() {
		return sectionTitle;
	}
	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
	}
	
	@Override
	public String toString()
	{
		if (isSectionHeader)
			return sectionTitle.toUpperCase();
			
		return title;
	}
	
	/**
	 * Case-insensitive match: Beginner 1, Intermediate 2, Expert 3. Any other value, null
	 * included, gets 4 and sorts last.
	 */
	public static int getDifficultyWeight(String difficulty)
	{
		return (("Beginner".equalsIgnoreCase(difficulty)?1:("Intermediate".equalsIgnoreCase(difficulty)?2:("Expert".equalsIgnoreCase(difficulty)?3:4))));
	}
	/**
	 * Mode 0 sorts by downloads, highest first. Mode 1 sorts by artist, mode 2 by difficulty
	 * weight, and mode 3 by genre. Modes 4 to 7 treat every pair as equal, and any other value
	 * orders by title alone.
	 */
	@Override
	public int compareTo(SongStoreListItemVo another) {
		int compare = 0;
		if (sortBy == 0)
			compare = compareTwoIntegersReverse(getDownloads(), another.getDownloads());
		else if (sortBy == 1)
			compare = getArtist().compareToIgnoreCase(another.getArtist());
		else if (sortBy == 2)
		{
			// order: Beginner, Intermediate, Expert, then anything else
			int weight1 = getDifficultyWeight(getDifficulty());
			int weight2 = getDifficultyWeight(another.getDifficulty());
			
			compare = compareTwoIntegers(weight1, weight2);
		}
		else if (sortBy == 3)
			compare = getGenre().compareToIgnoreCase(another.getGenre());
		else if (sortBy == 4 || sortBy == 5 || sortBy == 6 || sortBy == 7)
			return 0;
		
		// ties are ordered by title
		return compare != 0 ? compare : getTitle().compareToIgnoreCase(another.getTitle());
	}
	
	/**
	 * Ascending comparison of two ints that avoids the overflow a plain subtraction could hit.
	 */
	private int compareTwoIntegers(int int1, int int2)
	{
		return ((int1 > int2)?1:((int1 < int2)?-1:0));
	}
	
	/**
	 * Reversed comparison: 500 downloads against 20 gives -1, so the busier song sorts first.
	 */
	private int compareTwoIntegersReverse(int int1, int int2)
	{
		return ((int1 < int2)?1: ((int1 > int2)?-1:0));
	}
	public boolean isInCart() {
		return inCart;
	}
	public void setInCart(boolean inCart) {
		this.inCart = inCart;
	}
	public boolean isShowsDelete() {
		return showsDelete;
	}
	public void setShowsDelete(boolean showsDelete) {
		this.showsDelete = showsDelete;
	}
	public boolean isUpdated() {
		return isUpdated;
	}
	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Only songId is compared, so two rows for the same song match whatever their title, flags
		// or cart state.
		return (getSongId() == ((SongStoreListItemVo)obj).getSongId());
	}
	
	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into an int by XOR-ing its high and low halves, the same folding
		// Long.hashCode uses.
		return (int) (songId ^ (songId >>> 32));
	}
	
}
