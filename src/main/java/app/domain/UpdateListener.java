package app.domain;

public interface UpdateListener {
}
