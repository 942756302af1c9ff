package app.view;

public interface ViewModel {
}
