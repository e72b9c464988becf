package recycler;

/**
 * One of a product's questions, with who asked it, when, and its answer ("" while unanswered).
 */
public class QuestionAnswerItem {
    public final String id, name, date, question, answer;

    public QuestionAnswerItem(String id, String name, String date, String question, String answer) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.question = question;
        this.answer = answer;
    }
}
