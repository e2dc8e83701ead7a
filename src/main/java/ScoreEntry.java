/**
 * One row of the high-score table: a player's name and score.
 */
public final class ScoreEntry
{
	public String	name;
	public int		score;

	public ScoreEntry(String name, int score)
	{
		this.name = name;
		this.score = score;
	}
}
